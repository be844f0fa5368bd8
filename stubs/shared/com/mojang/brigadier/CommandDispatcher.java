// Stand-in for Brigadier's CommandDispatcher: holds the registered command tree, parses a typed line through it
// and runs the command it reaches.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    /** Adds the command; a command of the same name registered before is merged with it. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses the line (without its leading '/') and runs the command it names. Unknown commands, missing or bad
     * arguments throw a CommandSyntaxException whose message is meant for the player.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, input, arguments));
    }

    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        String input = reader.getString();
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input + "<--[HERE]");
            }
            return node.getCommand();
        }
        if (node != root) {
            reader.skip(); // the space after the previous word
        }
        int start = reader.getCursor();
        String word = input.substring(start).split(" ", -1)[0];
        List<CommandNode<S>> candidates = node.getChildren().stream()
                .filter(c -> c.getType() == null && c.getName().equals(word) && c.canUse(source)).toList();
        if (candidates.isEmpty()) {
            candidates = node.getChildren().stream().filter(c -> c.getType() != null && c.canUse(source)).toList();
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                if (child.getType() == null) {
                    reader.setCursor(start + word.length());
                } else {
                    parsed.put(child.getName(), child.getType().parse(reader));
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument: "
                            + input.substring(0, reader.getCursor()) + "<--[HERE]");
                }
                Command<S> command = parse(child, reader, source, parsed);
                arguments.putAll(parsed);
                return command;
            } catch (CommandSyntaxException e) {
                error = error == null ? e : error;
            }
        }
        if (error != null) {
            throw error;
        }
        throw new CommandSyntaxException(node == root ? "Unknown command: " + word
                : "Incorrect argument for command: " + input.substring(0, start) + "<--[HERE]");
    }
}
