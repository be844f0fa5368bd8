// Stand-in for Minecraft's saved-data type (class_10741): its id, a factory for fresh data and its codec.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;

public record class_10741<T extends class_18>(String id, Supplier<T> factory, Codec<T> codec, class_4284 dataFix) {
}
