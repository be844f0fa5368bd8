/*
 * Skips the method_51406 call made from class_7260's method_5773 whenever that same entity has
 * MemoryItems.DEAFENED; otherwise the call runs unchanged.
 */
package com.galnolio.shadow_slave.mixin;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.galnolio.shadow_slave.MemoryItems;

import net.minecraft.class_1937;
import net.minecraft.class_7260;
import net.minecraft.class_8514;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_7260.class)
public abstract class DeafenedWardenMixin {
    @WrapWithCondition(method = "method_5773()V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_8514$class_8517;method_51406(Lnet/minecraft/class_1937;Lnet/minecraft/class_8514$class_8515;Lnet/minecraft/class_8514$class_5719;)V"))
    private boolean shadowSlave$deafenedVibrations(class_1937 world, class_8514.class_8515 data,
            class_8514.class_5719 callback) {
        // Returning false skips the wrapped call. The cast through Object reaches the target
        // instance because the mixin class does not extend class_7260.
        return !((class_7260) (Object) this).method_6059(MemoryItems.DEAFENED);
    }
}
