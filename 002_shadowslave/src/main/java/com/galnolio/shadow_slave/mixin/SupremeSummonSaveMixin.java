/*
 * ANDs the result of class_1297's method_31746 with "not a summon", so entities that
 * SupremeAbilities.isSummon reports get false and all others keep the original answer.
 */
package com.galnolio.shadow_slave.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.galnolio.shadow_slave.SupremeAbilities;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1297.class)
public abstract class SupremeSummonSaveMixin {
    @ModifyReturnValue(method = "method_31746()Z", at = @At("RETURN"))
    private boolean shadowSlave$temporarySummon(boolean original) {
        return original && !SupremeAbilities.isSummon((class_1297) (Object) this);
    }
}
