// Stand-in for Minecraft's command manager (class_2170): the dispatcher and the node builders; of the game's own
// commands, /setblock.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private static final IntegerArgumentType COORDINATE = IntegerArgumentType.integer(-30000000, 30000000);
    /** A block by its id ("minecraft:glass", or "glass"), from the block registry. */
    private static final ArgumentType<class_2248> BLOCK = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String id = reader.getString().substring(start, reader.getCursor());
        class_2960 key = class_2960.method_12829(id);
        class_2248 block = key == null ? null : class_7923.field_41175.get(key);
        if (block == null) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown block type '" + id + "'");
        }
        return block;
    };
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** The game's /setblock <x> <y> <z> <block>, for operators: sets the block in the player's world. */
    public class_2170() {
        // Narrower than the game's /setblock: plain integer coordinates only (no ~ or ^), no block
        // states or replace modes, no build-height check, and it always reports success, even when
        // the block is unchanged.
        dispatcher.register(method_9247("setblock").requires(source -> source.method_9259(2))
                .then(method_9244("x", COORDINATE).then(method_9244("y", COORDINATE).then(method_9244("z", COORDINATE)
                        .then(method_9244("block", BLOCK).executes(class_2170::setBlock))))));
    }

    private static int setBlock(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        int x = IntegerArgumentType.getInteger(context, "x"), y = IntegerArgumentType.getInteger(context, "y"),
                z = IntegerArgumentType.getInteger(context, "z");
        player.method_37908().method_8501(new class_2338(x, y, z), context.getArgument("block", class_2248.class).method_9564());
        player.method_7353(class_2561.method_43470("Changed the block at " + x + ", " + y + ", " + z), false);
        return 1;
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> getDispatcher() {
        return dispatcher;
    }

    /** Runs a typed line (without '/'); a syntax error is told to the player in red chat. */
    public void execute(class_2168 source, String line) {
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            try {
                source.method_9207().method_7353(class_2561.method_43470("§c" + e.getMessage()), false);
            } catch (CommandSyntaxException none) {
                net.fabricmc.loader.impl.game.GameHost.print("[command] " + e.getMessage());
            }
        }
    }
}
