// Stand-in for Minecraft's command source (class_2168): the server, the player who typed (if any) and
// a permission level.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

/**
 * Holds a server, an optional player and a level that permission checks compare against.
 */
public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean method_9259(int required) {
        return level >= required;
    }

    // ---- 1.21.11 (002)
    public class_12099 method_75037() {
        return new class_12099(level);
    }
}
