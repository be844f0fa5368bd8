/*
 * Overrides fog in class_758 while the client's field_1724 has WinterBeastContent.WHITEOUT. The
 * colour from method_62185 becomes the fixed value (0.93, 0.97, 1.0, 1.0), and the method_71110
 * call inside method_3211 gets that colour with distances shrunk to 0.5 and 5.0. Without the
 * effect, both hooks pass the original values through. Each hook checks shadowSlave$whiteout on
 * its own.
 */
package com.galnolio.shadow_slave.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.galnolio.shadow_slave.WinterBeastContent;

import java.nio.ByteBuffer;

import net.minecraft.class_310;
import net.minecraft.class_758;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_758.class)
public abstract class WinterWhiteoutMixin {
    @Unique
    private static boolean shadowSlave$whiteout() {
        class_310 client = class_310.method_1551();
        // The null test keeps both hooks working when there is no field_1724.
        return client.field_1724 != null
            && client.field_1724.method_6059(WinterBeastContent.WHITEOUT);
    }

    @ModifyReturnValue(method = "method_62185(Lnet/minecraft/class_4184;FLnet/minecraft/class_638;IF)Lorg/joml/Vector4f;",
        at = @At("RETURN"))
    private Vector4f shadowSlave$whiteoutColor(Vector4f original) {
        return shadowSlave$whiteout() ? new Vector4f(0.93F, 0.97F, 1.0F, 1.0F) : original;
    }

    @WrapOperation(method = "method_3211(Lnet/minecraft/class_4184;ILnet/minecraft/class_9779;FLnet/minecraft/class_638;)Lorg/joml/Vector4f;",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_758;method_71110(Ljava/nio/ByteBuffer;ILorg/joml/Vector4f;FFFFFF)V"))
    private void shadowSlave$whiteoutRange(class_758 renderer, ByteBuffer buffer, int offset,
            Vector4f color, float start, float end, float terrainStart, float terrainEnd,
            float skyEnd, float cloudEnd, Operation<Void> original) {
        if (shadowSlave$whiteout()) {
            // The start and end pairs become 0.5 and 5.0, and the last two ranges become 5.0. The
            // wrapped call still runs with the new arguments, so the buffer at offset is written
            // either way.
            original.call(renderer, buffer, offset, new Vector4f(0.93F, 0.97F, 1.0F, 1.0F),
                0.5F, 5.0F, 0.5F, 5.0F, 5.0F, 5.0F);
        } else {
            original.call(renderer, buffer, offset, color, start, end,
                terrainStart, terrainEnd, skyEnd, cloudEnd);
        }
    }
}
