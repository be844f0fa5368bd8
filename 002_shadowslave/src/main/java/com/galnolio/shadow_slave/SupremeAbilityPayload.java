/*
 * Network payload carrying four integer counters and two flags. ID names its channel, CODEC turns
 * an instance into bytes and back, and method_56479 returns ID so a received payload is routed to
 * the matching handler.
 */
package com.galnolio.shadow_slave;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SupremeAbilityPayload(int heat, int essence, int capacity, int cooldown, boolean active, boolean flame)
        implements class_8710 {
    public static final class_8710.class_9154<SupremeAbilityPayload> ID = new class_8710.class_9154<>(
            class_2960.method_60655(ShadowSlaveMod.MOD_ID, "supreme_ability"));
    // The four counters are sent as VarInts, followed by the two flags.
    public static final class_9139<class_9129, SupremeAbilityPayload> CODEC = class_9139.method_56438(
            (v, buf) -> { buf.method_10804(v.heat); buf.method_10804(v.essence); buf.method_10804(v.capacity); buf.method_10804(v.cooldown);
                buf.method_52964(v.active); buf.method_52964(v.flame); },
            buf -> new SupremeAbilityPayload(buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    buf.readBoolean(), buf.readBoolean()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
