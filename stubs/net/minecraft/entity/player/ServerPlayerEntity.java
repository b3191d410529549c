package net.minecraft.entity.player;

import net.minecraft.command.ICommandSource;
import net.minecraft.util.text.ITextComponent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Minecraft's ServerPlayerEntity: an online player, keeping the messages it was sent. */
public class ServerPlayerEntity implements ICommandSource {

    private final String name;
    private final List<String> received = new CopyOnWriteArrayList<String>();

    public ServerPlayerEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The text of each message sent to this player, in order. */
    public List<String> getReceived() {
        return received;
    }

    public void sendMessage(ITextComponent message, UUID sender) {
        received.add(message.getString());
    }
}
