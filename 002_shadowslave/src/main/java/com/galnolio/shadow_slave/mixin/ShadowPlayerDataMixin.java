/*
 * Hooks the tail of class_3222's method_5652 and method_5749, so ShadowSlaveMod.writePlayerData
 * and readPlayerData run with the same view objects those methods received.
 */
package com.galnolio.shadow_slave.mixin;

import com.galnolio.shadow_slave.ShadowSlaveMod;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public abstract class ShadowPlayerDataMixin {
    @Inject(method = "method_5652", at = @At("TAIL"))
    private void shadowSlave$save(class_11372 view, CallbackInfo ci) {
        ShadowSlaveMod.writePlayerData((class_3222) (Object) this, view);
    }

    @Inject(method = "method_5749", at = @At("TAIL"))
    private void shadowSlave$load(class_11368 view, CallbackInfo ci) {
        // At TAIL, the mod's read runs after the original method, so its values are applied last.
        ShadowSlaveMod.readPlayerData((class_3222) (Object) this, view);
    }
}
