package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Brigadier's command node: a literal word or an {@code <argument>}, its children and its command. */
public class CommandNode<S> {

    private final String name;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<String, CommandNode<S>>();
    private Command<S> command;

    public CommandNode(String name) {
        this.name = name;
    }

    /** The word as it is typed, or {@code <name>} for an argument. */
    public String getName() {
        return name;
    }

    public boolean isArgument() {
        return name.startsWith("<");
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** The child of that name, added when it is missing. */
    public CommandNode<S> childOrNew(String name) {
        if (!children.containsKey(name)) {
            children.put(name, new CommandNode<S>(name));
        }
        return children.get(name);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** What runs when the line ends here; null when the node cannot run alone. */
    public Command<S> getCommand() {
        return command;
    }

    public void setCommand(Command<S> command) {
        this.command = command;
    }
}
