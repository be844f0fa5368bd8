// Stand-in for Minecraft's player profile component (class_9296), e.g. the owner of a player head.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_9296(GameProfile profile) {
    public static class_9296 method_73307(GameProfile profile) {
        return new class_9296(profile);
    }
}
