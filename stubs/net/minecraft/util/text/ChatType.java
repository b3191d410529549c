package net.minecraft.util.text;

/** Stand-in for Minecraft's ChatType: where a message shows; the server's own messages are SYSTEM. */
public enum ChatType {
    SYSTEM
}
