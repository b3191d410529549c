package net.minecraft.command;

import net.minecraft.util.text.ITextComponent;

import java.util.UUID;

/** Stand-in for Minecraft's ICommandSource: what a command's messages are sent to (the console, a player). */
public interface ICommandSource {
    void sendMessage(ITextComponent message, UUID sender);
}
