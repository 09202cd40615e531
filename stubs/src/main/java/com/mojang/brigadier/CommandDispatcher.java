// Stand-in for Brigadier (com.mojang.brigadier): holds the command tree and runs input lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds the literal to the root (merging with an existing one of the same name) and returns its node. */
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        // Returns the root's child by that name, which after a merge is the earlier node;
        // Brigadier returns the freshly built node.
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    /** Splits the input on spaces, walks the tree and runs the command of the last node reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String trimmed = input.startsWith("/") ? input.substring(1).trim() : input.trim();
        // Each word is parsed alone and must be consumed whole, so no argument spans a space;
        // Brigadier parses one reader over the whole input.
        String[] words = trimmed.isEmpty() ? new String[0] : trimmed.split(" +");
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String word : words) {
            CommandNode<S> next = null;
            boolean badArgument = false;
            for (CommandNode<S> child : node.getOrderedChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                if (child instanceof LiteralCommandNode) {
                    if (((LiteralCommandNode<S>) child).getLiteral().equals(word)) {
                        next = child;
                        break;
                    }
                } else if (child instanceof ArgumentCommandNode) {
                    StringReader reader = new StringReader(word);
                    try {
                        Object value = ((ArgumentCommandNode<S, ?>) child).getType().parse(reader);
                        if (reader.canRead()) {
                            badArgument = true;
                            continue;
                        }
                        arguments.put(child.getName(), value);
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        badArgument = true;
                    }
                }
            }
            if (next == null) {
                throw new CommandSyntaxException(badArgument
                        ? "Incorrect argument for command" : "Unknown or incomplete command");
            }
            node = next;
        }
        Command<S> command = node.getCommand();
        if (node == root || command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return command.run(new CommandContext<>(source, arguments));
    }
}
