// Stand-in for Minecraft's write view for saving data (class_11372), writing into an NBT compound.
package net.minecraft;

import com.mojang.serialization.Codec;

public class class_11372 {
    private final class_2487 nbt;

    public class_11372(class_2487 nbt) {
        this.nbt = nbt;
    }

    public void method_71465(String key, int value) {
        nbt.method_10569(key, value);
    }

    public void method_71466(String key, long value) {
        nbt.put(key, value);
    }

    public void method_71463(String key, double value) {
        nbt.method_10549(key, value);
    }

    public void method_71472(String key, boolean value) {
        nbt.method_10556(key, value);
    }

    public void method_71469(String key, String value) {
        nbt.method_10582(key, value);
    }

    public <T> void method_71468(String key, Codec<T> codec, T value) {
        nbt.put(key, codec.encode(value));
    }
}
