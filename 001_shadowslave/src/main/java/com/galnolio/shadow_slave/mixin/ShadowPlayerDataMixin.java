/*
 * Hooks the player's two NBT compound methods so the mod writes its own player data on save and
 * reads it back on load.
 */
package com.galnolio.shadow_slave.mixin;

import com.galnolio.shadow_slave.ShadowSlaveMod;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public abstract class ShadowPlayerDataMixin {
    /**
     * TAIL runs after the original body has written its fields, so the mod's entries go into the
     * same compound.
     */
    @Inject(method = "method_5652(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void shadowSlave$save(class_2487 nbt, CallbackInfo ci) {
        ShadowSlaveMod.writePlayerData((class_3222) (Object) this, nbt);
    }

    /**
     * Also at TAIL, so the mod reads only after the original method has finished with the
     * compound.
     */
    @Inject(method = "method_5749(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void shadowSlave$load(class_2487 nbt, CallbackInfo ci) {
        ShadowSlaveMod.readPlayerData((class_3222) (Object) this, nbt);
    }
}
