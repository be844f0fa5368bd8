/*
 * Gives each class_9975 a second sun buffer built from the mod's dream_sun sprite, and greys two
 * colour fields of the class_12076 state when the world is the dream world. method_74926 records
 * whether the world is the dream world, and method_62303 later reads that flag to swap the dream
 * buffer in for field_62957. The extra buffer is made once at the constructor tail and closed at
 * the head of close().
 */
package com.galnolio.shadow_slave.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.galnolio.shadow_slave.ShadowSlaveMod;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_12076;
import net.minecraft.class_2960;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_9848;
import net.minecraft.class_9975;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_9975.class)
public abstract class DreamSkyMixin {
    @Shadow private static GpuBuffer method_75418(String description, class_1058 sprite) { throw new AssertionError(); }
    @Shadow @Final private class_1059 field_63580;
    @Unique private GpuBuffer shadowSlave$dreamSun;
    /**
     * Starts false, so until method_74926 first runs, method_62303 draws the normal sun.
     */
    @Unique private boolean shadowSlave$inDreamWorld;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void shadowSlave$createDreamSun(CallbackInfo ci) {
        // The hook runs at the constructor tail, so field_63580 is already set when the
        // MOD_ID:dream_sun sprite is looked up in it.
        shadowSlave$dreamSun = method_75418("Dream World sun quad",
            field_63580.method_4608(class_2960.method_60655(ShadowSlaveMod.MOD_ID, "dream_sun")));
    }

    @Inject(method = "method_74926(Lnet/minecraft/class_638;FLnet/minecraft/class_4184;Lnet/minecraft/class_12076;)V", at = @At("TAIL"))
    private void shadowSlave$greyDreamSky(class_638 world, float tickProgress, class_4184 camera,
            class_12076 state, CallbackInfo ci) {
        shadowSlave$inDreamWorld = world.method_27983().equals(ShadowSlaveMod.dreamWorldKey());
        // The flag is stored before the early return, so leaving the dream world sets it back to
        // false.
        if (!shadowSlave$inDreamWorld) return;
        state.field_63097 = class_9848.method_61333(state.field_63097);
        state.field_63095 = class_9848.method_61333(state.field_63095);
    }

    @ModifyExpressionValue(method = "method_62303(FLnet/minecraft/class_4587;)V", at = @At(value = "FIELD",
        target = "Lnet/minecraft/class_9975;field_62957:Lcom/mojang/blaze3d/buffers/GpuBuffer;", opcode = Opcodes.GETFIELD))
    private GpuBuffer shadowSlave$selectDreamSun(GpuBuffer original) {
        return shadowSlave$inDreamWorld ? shadowSlave$dreamSun : original;
    }

    @Inject(method = "close()V", at = @At("HEAD"))
    private void shadowSlave$closeDreamSun(CallbackInfo ci) {
        shadowSlave$dreamSun.close();
    }
}
