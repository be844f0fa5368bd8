/*
 * Cancels class_1308's method_5980 at its head whenever SupremeAbilities.allowTarget rejects the
 * pair of this entity and the given target; pairs that are allowed run the original method.
 */
package com.galnolio.shadow_slave.mixin;

import com.galnolio.shadow_slave.SupremeAbilities;

import net.minecraft.class_1308;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class SupremeSummonMixin {
    @Inject(method = "method_5980(Lnet/minecraft/class_1309;)V",
        at = @At("HEAD"), cancellable = true)
    private void shadowSlave$protectSummoner(class_1309 target, CallbackInfo ci) {
        if (!SupremeAbilities.allowTarget((class_1308) (Object) this, target)) ci.cancel();
    }
}
