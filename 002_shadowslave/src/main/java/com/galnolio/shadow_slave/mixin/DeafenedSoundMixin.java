/*
 * Replaces the volume that class_1140's method_4853 returns with 0.0 while the client's field_1724
 * has MemoryItems.DEAFENED, so only the sound whose id is block.bell.use keeps its computed value.
 */
package com.galnolio.shadow_slave.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.galnolio.shadow_slave.MemoryItems;

import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1140.class)
public abstract class DeafenedSoundMixin {
    @ModifyReturnValue(method = "method_4853(Lnet/minecraft/class_1113;)F", at = @At("RETURN"))
    private float shadowSlave$deafenedVolume(float original, class_1113 sound) {
        class_310 client = class_310.method_1551();
        // The null test comes first so that method_6059 is never called when field_1724 is absent.
        if (client.field_1724 != null && client.field_1724.method_6059(MemoryItems.DEAFENED)
                && !sound.method_4775().equals(class_2960.method_60656("block.bell.use")))
            return 0.0F;
        return original;
    }
}
