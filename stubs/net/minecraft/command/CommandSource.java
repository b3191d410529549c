package net.minecraft.command;

import net.minecraft.util.text.ITextComponent;

import java.util.UUID;

/** Stand-in for Minecraft's CommandSource: who runs a command; its feedback and errors go to its ICommandSource. */
public class CommandSource {

    private static final UUID NIL_UUID = new UUID(0L, 0L);

    private final ICommandSource receiver;

    public CommandSource(ICommandSource receiver) {
        this.receiver = receiver;
    }

    /** A copy of this source that reports to another ICommandSource. */
    public CommandSource withSource(ICommandSource receiver) {
        return new CommandSource(receiver);
    }

    /** Feedback or an error, for the one who ran the command. */
    public void sendFeedback(ITextComponent message) {
        receiver.sendMessage(message, NIL_UUID);
    }
}
