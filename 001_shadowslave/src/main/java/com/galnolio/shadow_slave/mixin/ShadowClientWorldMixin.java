/*
 * Replaces two vector results of the client world class with one fixed constant while that world's
 * registry key equals the mod's dream world key. In any other world both injections leave the
 * callback untouched, so the original methods compute their values as usual.
 */
package com.galnolio.shadow_slave.mixin;

import com.galnolio.shadow_slave.ShadowSlaveMod;

import net.minecraft.class_243;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_638.class)
public abstract class ShadowClientWorldMixin {
    /**
     * Both injections return this one instance, so the sky and the clouds always get the same
     * vector.
     */
    private static final class_243 THUNDERSTORM_SKY_COLOR = new class_243(0.16D, 0.17D, 0.20D);

    @Inject(method = "method_23777", at = @At("HEAD"), cancellable = true)
    private void shadowSlave$stormDreamSky(class_243 cameraPos, float tickDelta, CallbackInfoReturnable<class_243> cir) {
        class_638 clientWorld = (class_638) (Object) this;
        if (clientWorld.method_27983().equals(ShadowSlaveMod.dreamWorldKey())) {
            cir.setReturnValue(THUNDERSTORM_SKY_COLOR);
        }
    }

    @Inject(method = "method_23785", at = @At("HEAD"), cancellable = true)
    private void shadowSlave$stormDreamClouds(float tickDelta, CallbackInfoReturnable<class_243> cir) {
        class_638 clientWorld = (class_638) (Object) this;
        if (clientWorld.method_27983().equals(ShadowSlaveMod.dreamWorldKey())) {
            cir.setReturnValue(THUNDERSTORM_SKY_COLOR);
        }
    }
}
