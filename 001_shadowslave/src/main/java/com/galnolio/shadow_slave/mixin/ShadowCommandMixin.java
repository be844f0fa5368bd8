/*
 * Intercepts the server's handling of command packets before the normal handler runs. The mod's
 * shadow-code handler sees each command first, and handling stops if it consumes the command.
 * Otherwise, while commands are blocked for the player, every command is cancelled and either
 * routed as the one typed sprint action or punished.
 */
package com.galnolio.shadow_slave.mixin;

import com.galnolio.shadow_slave.ShadowSlaveMod;

import java.util.Locale;

import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7472;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public abstract class ShadowCommandMixin {
    @Shadow
    public abstract class_3222 method_32311();

    @Inject(method = "method_43667", at = @At("HEAD"), cancellable = true)
    private void shadowSlave$blockCommands(class_7472 packet, CallbackInfo ci) {
        if (ShadowSlaveMod.handleShadowCode(method_32311(), packet.comp_808())) {
            ci.cancel();
            return;
        }

        if (ShadowSlaveMod.commandsBlocked(method_32311())) {
            // The voice domain's one accepted typed action passes the seal.
            String command = packet.comp_808();
            // The offset 14 is the length of "aspect action ". Only the suffix is lowercased, so
            // "aspect action SPRINT" matches, while "Aspect action sprint" is punished.
            if (command.startsWith("aspect action ") && command.substring(14).toLowerCase(Locale.ROOT).equals("sprint")) ShadowSlaveMod.typedAction(method_32311(), "sprint");
            else ShadowSlaveMod.punishBlockedCommand(method_32311());
            ci.cancel();
        }
    }
}
