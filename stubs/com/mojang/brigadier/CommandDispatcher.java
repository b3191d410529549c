package com.mojang.brigadier;

import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Brigadier's command dispatcher: registers commands from usage lines, runs command lines, and
 * describes the tree. Every source may use every command.
 */
public class CommandDispatcher<S> {

    private final CommandNode<S> root = new CommandNode<S>("");

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Registers a usage line such as {@code say <message>}: each word a literal, each {@code <word>} an argument. */
    public void register(String usage, Command<S> command) {
        CommandNode<S> node = root;
        for (String word : usage.trim().split(" +")) {
            node = node.childOrNew(word);
        }
        node.setCommand(command);
    }

    /** Runs a command line; an argument with nothing below it takes the rest of the line. */
    public int execute(String line, S source) {
        CommandNode<S> node = root;
        List<String> arguments = new ArrayList<String>();
        String rest = line.trim();
        while (!rest.isEmpty()) {
            String[] split = rest.split(" +", 2);
            CommandNode<S> next = node.getChild(split[0]);
            for (CommandNode<S> child : node.getChildren()) {
                if (next == null && child.isArgument()) {
                    next = child;
                }
            }
            if (next == null) {
                throw new IllegalArgumentException("Unknown or incomplete command: " + line);
            }
            boolean greedy = next.isArgument() && next.getChildren().isEmpty();
            if (next.isArgument()) {
                arguments.add(greedy ? rest : split[0]);
            }
            rest = greedy || split.length == 1 ? "" : split[1];
            node = next;
        }
        if (node.getCommand() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + line);
        }
        return node.getCommand().run(source, arguments);
    }

    /** Each child of the node with its usage line, which starts with the child's name. */
    public Map<CommandNode<S>, String> getSmartUsage(CommandNode<S> node, S source) {
        Map<CommandNode<S>, String> usages = new LinkedHashMap<CommandNode<S>, String>();
        for (CommandNode<S> child : node.getChildren()) {
            usages.put(child, smartUsage(child));
        }
        return usages;
    }

    private String smartUsage(CommandNode<S> node) {
        List<String> tails = new ArrayList<String>(getSmartUsage(node, null).values());
        if (tails.isEmpty()) {
            return node.getName();
        }
        String tail = String.join("|", tails);
        if (node.getCommand() != null) {
            return node.getName() + " [" + tail + "]";
        }
        return node.getName() + " " + (tails.size() == 1 ? tail : "(" + tail + ")");
    }

    /** Every variant below the node, without the node's own name; {@code ""} when the node runs alone. */
    public String[] getAllUsage(CommandNode<S> node, S source, boolean restricted) {
        List<String> usages = new ArrayList<String>();
        allUsage(node, "", usages);
        return usages.toArray(new String[0]);
    }

    private void allUsage(CommandNode<S> node, String prefix, List<String> usages) {
        if (node.getCommand() != null) {
            usages.add(prefix);
        }
        for (CommandNode<S> child : node.getChildren()) {
            allUsage(child, prefix.isEmpty() ? child.getName() : prefix + " " + child.getName(), usages);
        }
    }
}
