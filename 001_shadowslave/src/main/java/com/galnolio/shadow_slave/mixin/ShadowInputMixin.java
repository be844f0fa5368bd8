package com.galnolio.shadow_slave.mixin;

import com.galnolio.shadow_slave.ShadowSlaveClient;

import net.minecraft.class_310;
import net.minecraft.class_743;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_743.class)
public abstract class ShadowInputMixin {
    @Inject(method = "method_3129", at = @At("TAIL"))
    private void shadowSlave$applyMovement(CallbackInfo ci) {
        // At TAIL the keys have just been read, and the player moves by these fields next.
        ShadowSlaveClient.applyMovementInput(class_310.method_1551());
    }
}
