/*
 * Defines a block with an inset outline that, on the server, builds up the freeze counter of
 * living entities touching it and reapplies a timed effect, sparing WinterBeastEntity.
 */
package com.galnolio.shadow_slave;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_10774;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/** Frost plant: contact freezes and slows living entities other than winter beasts. */
public final class FrostBloomBlock extends class_2248 {
    public static final MapCodec<FrostBloomBlock> CODEC = method_54094(FrostBloomBlock::new);
    /**
     * Outline in sixteenths of a block: inset 2 on each side and 14 high.
     */
    private static final class_265 SHAPE = method_9541(2.0, 0.0, 2.0, 14.0, 14.0, 14.0);

    public FrostBloomBlock(class_4970.class_2251 settings) { super(settings); }
    @Override protected MapCodec<? extends class_2248> method_53969() { return CODEC; }
    @Override protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return SHAPE; }

    @Override
    protected void method_9548(class_2680 state, class_1937 world, class_2338 pos, class_1297 entity, class_10774 effectApplier, boolean left) {
        // Calls super first so the base block's contact handling still runs.
        super.method_9548(state, world, pos, entity, effectApplier, left);
        if (!(world instanceof class_3218) || !(entity instanceof class_1309 living) || living instanceof WinterBeastEntity) return;
        // Adds 12 per call and caps at 240; e.g. 235 becomes 240.
        living.method_32317(Math.min(240, living.method_32312() + 12));
        // Reapplied on every contact: 50 ticks at amplifier 3.
        living.method_6092(new class_1293(class_1294.field_5909, 50, 3));
    }
}
