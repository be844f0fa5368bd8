/*
 * Greys the fog colour from class_758's method_62185 in the dream world when the camera's
 * submersion is field_27888 or field_60563; in every other case the original vector is returned.
 */
package com.galnolio.shadow_slave.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.galnolio.shadow_slave.ShadowSlaveMod;

import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_638;
import net.minecraft.class_758;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_758.class)
public abstract class DreamFogMixin {
    @ModifyReturnValue(method = "method_62185(Lnet/minecraft/class_4184;FLnet/minecraft/class_638;IF)Lorg/joml/Vector4f;",
            at = @At("RETURN"))
    private Vector4f shadowSlave$greyDreamFog(Vector4f original, class_4184 camera, float tickProgress,
            class_638 world, int viewDistance, float skyDarkness) {
        class_5636 submersion = camera.method_19334();
        if (!world.method_27983().equals(ShadowSlaveMod.dreamWorldKey())
                || (submersion != class_5636.field_27888 && submersion != class_5636.field_60563)) return original;
        // The weights 0.30, 0.59 and 0.11 add up to 1, so white (1, 1, 1) stays at 1.0 and pure
        // red (1, 0, 0) becomes 0.30. Alpha w is carried over.
        float grey = original.x * 0.30F + original.y * 0.59F + original.z * 0.11F;
        return new Vector4f(grey, grey, grey, original.w);
    }
}
