/*
 * Overrides class_1799's two component getters. A lookup for field_49633 returns the class_9304
 * that SupremeAbilities.copiedEnchantments gives for this stack when that value is non-null. Every
 * other lookup, and a null result, goes to the stack's own map from method_57353.
 */
package com.galnolio.shadow_slave.mixin;

import com.galnolio.shadow_slave.SupremeAbilities;

import net.minecraft.class_1799;
import net.minecraft.class_9304;
import net.minecraft.class_9322;
import net.minecraft.class_9323;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_1799.class)
public abstract class HollowEnchantmentsMixin implements class_9322 {
    @Shadow public abstract class_9323 method_57353();

    @Override
    public <T> T method_58694(class_9331<? extends T> type) {
        if (type == class_9334.field_49633) {
            class_9304 copied = SupremeAbilities.copiedEnchantments(
                (class_1799) (Object) this);
            if (copied != null) return (T) copied;
        }
        return method_57353().method_58694(type);
    }

    @Override
    public <T> T method_58695(class_9331<? extends T> type, T fallback) {
        // Going through method_58694 gives the fallback variant the same substitution.
        T value = method_58694(type);
        return value == null ? fallback : value;
    }
}
