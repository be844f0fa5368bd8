/*
 * After class_743's method_3129 sets field_54155, passes it through ShadowSlaveClient.remapInput
 * and rebuilds field_55868 from the remapped flags, so the two fields agree.
 */
package com.galnolio.shadow_slave.mixin;

import com.galnolio.shadow_slave.ShadowSlaveClient;

import net.minecraft.class_241;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_743.class)
public abstract class ShadowInputMixin extends class_744 {
    @Inject(method = "method_3129", at = @At("TAIL"))
    private void shadowSlave$remapMovement(CallbackInfo ci) {
        field_54155 = ShadowSlaveClient.remapInput(field_54155);
        // Opposite flags cancel: with comp_3159 and comp_3160 both true, forward is 0.
        float forward = (field_54155.comp_3159() ? 1.0F : 0.0F)
            - (field_54155.comp_3160() ? 1.0F : 0.0F);
        float sideways = (field_54155.comp_3161() ? 1.0F : 0.0F)
            - (field_54155.comp_3162() ? 1.0F : 0.0F);
        field_55868 = new class_241(sideways, forward).method_35581();
    }
}
