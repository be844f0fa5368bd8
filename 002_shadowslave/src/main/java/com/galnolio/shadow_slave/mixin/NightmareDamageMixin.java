/*
 * Wraps class_1309's method_64397 in three steps: two veto checks, then a scaling of the amount,
 * then the original call, after which SupremeAbilities.afterHit learns whether the hit landed. It
 * also cancels method_16080 for any entity that SupremeAbilities.isSummon reports.
 */
package com.galnolio.shadow_slave.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.galnolio.shadow_slave.NightmareCreatures;
import com.galnolio.shadow_slave.SupremeAbilities;
import com.galnolio.shadow_slave.SupremeDomains;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class NightmareDamageMixin {
    @WrapMethod(method = "method_64397(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;F)Z")
    private boolean shadowSlave$nightmareStrength(class_3218 world, class_1282 source, float amount,
            Operation<Boolean> original) {
        class_1309 target = (class_1309) (Object) this;
        // A veto returns false without calling the original, so afterHit does not run for blocked
        // hits.
        if (SupremeDomains.blocksDamage(target, source)
                || SupremeAbilities.blocksDamage(target, source)) return false;
        // The three factors multiply. For example, 2.0 for the attacker (source.method_5529), 0.5
        // from the domain and 1.0 from the ability turn 10 damage into 10.
        amount = amount * NightmareCreatures.damageMultiplier(source.method_5529())
            * SupremeDomains.damageMultiplier(target, source)
            * SupremeAbilities.damageMultiplier(target, source);
        boolean damaged = original.call(world, source, amount);
        SupremeAbilities.afterHit(target, source, damaged);
        return damaged;
    }

    @Inject(method = "method_16080(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;)V",
        at = @At("HEAD"), cancellable = true)
    private void shadowSlave$noSummonLoot(class_3218 world, class_1282 source, CallbackInfo ci) {
        if (SupremeAbilities.isSummon((class_1309) (Object) this)) ci.cancel();
    }
}
