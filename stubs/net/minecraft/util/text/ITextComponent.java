package net.minecraft.util.text;

/** Stand-in for Minecraft's ITextComponent: a chat message. */
public interface ITextComponent {
    /** The message as plain text. */
    String getString();
}
