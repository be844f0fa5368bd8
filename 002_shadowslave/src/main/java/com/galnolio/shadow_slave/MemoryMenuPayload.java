/*
 * Carries the player's aspect name and their unlocked-memory bit mask from server to client, which
 * then opens the memory menu. CODEC writes the two fields in the same order it reads them back, so
 * changing one side means changing the other.
 */
package com.galnolio.shadow_slave;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record MemoryMenuPayload(String aspect, int unlocked) implements class_8710 {
    public static final class_8710.class_9154<MemoryMenuPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655(ShadowSlaveMod.MOD_ID, "memory_menu"));

    public static final class_9139<class_9129, MemoryMenuPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                // Strings longer than 32 characters are refused. The reader below uses the same
                // limit, so both sides must stay in step.
                buf.method_10788(payload.aspect(), 32);
                buf.method_10804(payload.unlocked());
            },
            buf -> new MemoryMenuPayload(buf.method_10800(32), buf.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
