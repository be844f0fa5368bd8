/*
 * Makes class_3218's method_14175 return false before its body runs for an entity tagged
 * NightmareCreatures.FRESH whose position DreamCitadels.isProtected covers.
 */
package com.galnolio.shadow_slave.mixin;

import com.galnolio.shadow_slave.DreamCitadels;
import com.galnolio.shadow_slave.NightmareCreatures;

import net.minecraft.class_1297;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3218.class)
public abstract class NightmareSpawnMixin {
    @Inject(method = "method_14175", at = @At("HEAD"), cancellable = true)
    private void shadowSlave$rejectNightmareInDomain(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // Uses the entity's exact x and z, with no +0.5 offset as in the spawn-rule check.
        if (entity.method_5752().contains(NightmareCreatures.FRESH)
                && DreamCitadels.isProtected((class_3218) (Object) this, entity.method_23317(),
                        entity.method_23321())) cir.setReturnValue(false);
    }
}
