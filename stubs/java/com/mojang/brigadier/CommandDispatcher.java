package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Brigadier's dispatcher, which no registry serves: a tree of literal and
 * greedy-string argument nodes that runs a command line for a source. A literal that matches the
 * next word wins over an argument beside it, as in Brigadier.
 */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // A literal that is already registered is replaced here along with its whole tree, whereas
        // Brigadier merges the new children into the existing node; Brigadier also returns the
        // built node, not the builder.
        roots.removeIf(root -> root instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(command.getLiteral()));
        roots.add(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = null;
        List<ArgumentBuilder<S, ?>> options = roots;
        String rest = input.trim();
        while (!rest.isEmpty()) {
            ArgumentBuilder<S, ?> match = null;
            for (ArgumentBuilder<S, ?> option : options) {
                if (option instanceof LiteralArgumentBuilder<?> literal
                        && (rest.equals(literal.getLiteral()) || rest.startsWith(literal.getLiteral() + " "))) {
                    match = option;
                    rest = rest.substring(literal.getLiteral().length()).trim();
                    break;
                }
            }
            for (int i = 0; match == null && i < options.size(); i++) {
                if (options.get(i) instanceof RequiredArgumentBuilder<?, ?> argument) {
                    context.putArgument(argument.getName(), argument.getType().parse(rest));
                    match = options.get(i);
                    rest = "";
                }
            }
            if (match == null) {
                throw new CommandSyntaxException(node == null ? "Unknown command" : "Incorrect argument for command");
            }
            node = match;
            options = match.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(context);
    }
}
