/*
 * Vetoes checks through class_1317's method_20638 for the spawn reasons field_16459 and
 * field_16472 in two cases. The first is any type except WINTER_BEAST inside a 100 by 100 block
 * square around WinterArena.CENTER in the dream world. The second is any type of category
 * field_6302 where DreamCitadels.isProtected covers the block. A veto sets the return value to
 * false and cancels the check; any other spawn reason or position lets the original check decide.
 */
package com.galnolio.shadow_slave.mixin;

import com.galnolio.shadow_slave.DreamCitadels;
import com.galnolio.shadow_slave.ShadowSlaveMod;
import com.galnolio.shadow_slave.WinterArena;
import com.galnolio.shadow_slave.WinterBeastContent;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1317;
import net.minecraft.class_2338;
import net.minecraft.class_3730;
import net.minecraft.class_5425;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1317.class)
public abstract class DreamDomainSpawnMixin {
    @Inject(method = "method_20638", at = @At("HEAD"), cancellable = true)
    private static void shadowSlave$protectDomain(class_1299<?> type, class_5425 world, class_3730 reason,
            class_2338 pos, class_5819 random, CallbackInfoReturnable<Boolean> cir) {
        // The square is half-open: with CENTER at x = 0, x from -50 through 49 is blocked and x =
        // 50 is not, and z works the same way.
        if ((reason == class_3730.field_16459 || reason == class_3730.field_16472)
                && type != WinterBeastContent.WINTER_BEAST
                && world.method_8410().method_27983().equals(ShadowSlaveMod.dreamWorldKey())
                && pos.method_10263() >= WinterArena.CENTER.method_10263() - 50
                && pos.method_10263() < WinterArena.CENTER.method_10263() + 50
                && pos.method_10260() >= WinterArena.CENTER.method_10260() - 50
                && pos.method_10260() < WinterArena.CENTER.method_10260() + 50) {
            cir.setReturnValue(false);
            return;
        }
        // The +0.5 offsets test the centre of the block column rather than its corner.
        if ((reason == class_3730.field_16459 || reason == class_3730.field_16472)
                && type.method_5891() == class_1311.field_6302
                && DreamCitadels.isProtected(world.method_8410(), pos.method_10263() + 0.5,
                        pos.method_10260() + 0.5))
            cir.setReturnValue(false);
    }
}
