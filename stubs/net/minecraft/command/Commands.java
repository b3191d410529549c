package net.minecraft.command;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.util.text.StringTextComponent;

/** Stand-in for Minecraft's Commands: the server's command dispatcher, and the running of a command line. */
public class Commands {

    private final CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<CommandSource>();

    public CommandDispatcher<CommandSource> func_197054_a() {
        return dispatcher;
    }

    /** Runs one command line as the source; an unknown command is reported to the source as an error. */
    public int func_197059_a(CommandSource source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (IllegalArgumentException e) {
            source.sendFeedback(new StringTextComponent(e.getMessage()));
            return 0;
        }
    }
}
