/*
 * Sends every command string that reaches class_3244 through one filter, whether it arrives in
 * method_58590 or inside the class_9449 packet of method_45010, and cancels the handler when the
 * filter returns true. The filter first lets ShadowSlaveMod.handleShadowCode consume the command.
 * Then, while commandsBlocked holds for field_14140, it passes only the one sprint action on to
 * typedAction and punishes anything else.
 */
package com.galnolio.shadow_slave.mixin;

import com.galnolio.shadow_slave.ShadowSlaveMod;

import java.util.Locale;

import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7635;
import net.minecraft.class_9449;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public abstract class ShadowCommandMixin {
    @Shadow public class_3222 field_14140;

    @Inject(method = "method_58590", at = @At("HEAD"), cancellable = true)
    private void shadowSlave$blockUnsignedCommand(String command, CallbackInfo ci) {
        if (shadowSlave$blocked(command)) ci.cancel();
    }

    @Inject(method = "method_45010", at = @At("HEAD"), cancellable = true)
    private void shadowSlave$blockSignedCommand(class_9449 packet,
            class_7635 messages, CallbackInfo ci) {
        if (shadowSlave$blocked(packet.comp_2532())) ci.cancel();
    }

    @Unique
    private boolean shadowSlave$blocked(String command) {
        if (ShadowSlaveMod.handleShadowCode(field_14140, command)) return true;
        if (!ShadowSlaveMod.commandsBlocked(field_14140)) return false;
        // The voice domain's one accepted typed action passes the seal.
        if (command.startsWith("aspect action ") && command.substring(14).toLowerCase(Locale.ROOT).equals("sprint")) {
            // substring(14) drops the 14 characters of "aspect action ", so "aspect action SPRINT"
            // matches but "aspect action sprint now" does not. A matching command is still
            // cancelled after typedAction.
            ShadowSlaveMod.typedAction(field_14140, "sprint");
            return true;
        }
        ShadowSlaveMod.punishBlockedCommand(field_14140);
        return true;
    }
}
