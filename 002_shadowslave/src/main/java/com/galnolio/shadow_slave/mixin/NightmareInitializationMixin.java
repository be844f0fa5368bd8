/*
 * Passes every class_1308 that goes through method_5943 to NightmareCreatures.mark, together with
 * the world from method_8410 and the spawn reason, before the original body runs.
 */
package com.galnolio.shadow_slave.mixin;

import com.galnolio.shadow_slave.NightmareCreatures;

import net.minecraft.class_1266;
import net.minecraft.class_1308;
import net.minecraft.class_1315;
import net.minecraft.class_3730;
import net.minecraft.class_5425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1308.class)
public abstract class NightmareInitializationMixin {
    @Inject(method = "method_5943", at = @At("HEAD"))
    private void shadowSlave$markNightmare(class_5425 world, class_1266 difficulty, class_3730 reason,
            class_1315 data, CallbackInfoReturnable<class_1315> cir) {
        // Injected at HEAD and never cancelled, so the result of method_5943 is left as it is.
        NightmareCreatures.mark((class_1308) (Object) this, world.method_8410(), reason);
    }
}
