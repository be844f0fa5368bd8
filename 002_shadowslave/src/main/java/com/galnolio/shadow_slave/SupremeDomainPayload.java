/*
 * One-boolean network payload that SupremeDomains sends every 10 dream-world ticks, telling a
 * client whether it stands inside a glass or mirror domain it is not allied with; the codec writes
 * and reads only that boolean.
 */
package com.galnolio.shadow_slave;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SupremeDomainPayload(boolean reversed) implements class_8710 {
    public static final class_8710.class_9154<SupremeDomainPayload> ID = new class_8710.class_9154<>(
            class_2960.method_60655(ShadowSlaveMod.MOD_ID, "supreme_domain_controls"));
    public static final class_9139<class_9129, SupremeDomainPayload> CODEC = class_9139.method_56438(
            (v, buf) -> buf.method_52964(v.reversed), buf -> new SupremeDomainPayload(buf.readBoolean()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
