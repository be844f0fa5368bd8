// Stand-in for Minecraft's read view for loading saved data (class_11368), reading an NBT compound.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.Optional;

public class class_11368 {
    private final class_2487 nbt;

    public class_11368(class_2487 nbt) {
        this.nbt = nbt;
    }

    private <T> T get(String key, Class<T> type, T fallback) {
        Object v = nbt.get(key);
        // A value stored as another number type gives the fallback here, unlike Minecraft, whose
        // NBT reads convert between number types.
        return type.isInstance(v) ? type.cast(v) : fallback;
    }

    public int method_71424(String key, int fallback) {
        return get(key, Integer.class, fallback);
    }

    public long method_71425(String key, long fallback) {
        return get(key, Long.class, fallback);
    }

    public double method_71422(String key, double fallback) {
        return get(key, Double.class, fallback);
    }

    public boolean method_71433(String key, boolean fallback) {
        return get(key, Boolean.class, fallback);
    }

    public String method_71428(String key, String fallback) {
        return get(key, String.class, fallback);
    }

    public Optional<String> method_71441(String key) {
        return Optional.ofNullable(get(key, String.class, null));
    }

    public <T> Optional<T> method_71426(String key, Codec<T> codec) {
        try {
            return Optional.ofNullable(nbt.get(key)).map(codec::decode);
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
