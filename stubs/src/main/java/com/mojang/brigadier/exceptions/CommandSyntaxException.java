// Stand-in for Brigadier (com.mojang.brigadier): the checked error for a bad command line.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
