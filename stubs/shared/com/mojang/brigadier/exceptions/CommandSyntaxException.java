// Stand-in for Brigadier's CommandSyntaxException: a typed line that does not parse, or a command that fails;
// its message is what the player is told.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
