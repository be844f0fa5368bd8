// Stand-in for Minecraft's entity/player command argument (class_2186): a player name, resolved when
// the command runs.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<String> {
    public static class_2186 method_9305() {
        return new class_2186();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Reads only a bare name here; the game's player argument also accepts target selectors
        // such as @p and UUIDs.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Expected a player name");
        return name;
    }

    public static class_3222 method_9315(CommandContext<class_2168> ctx, String argument) throws CommandSyntaxException {
        String name = ctx.getArgument(argument, String.class);
        class_3222 p = ctx.getSource().server().method_3760().byName(name);
        if (p == null) throw new CommandSyntaxException("No player was found");
        return p;
    }
}
