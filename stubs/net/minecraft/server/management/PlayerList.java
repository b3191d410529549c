package net.minecraft.server.management;

import net.minecraft.command.ICommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.ITextComponent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Minecraft's PlayerList: the online players, and a message sent to all of them. */
public class PlayerList {

    private final ICommandSource console;
    private final List<ServerPlayerEntity> players = new CopyOnWriteArrayList<ServerPlayerEntity>();

    public PlayerList(ICommandSource console) {
        this.console = console;
    }

    public List<ServerPlayerEntity> getPlayers() {
        return players;
    }

    /** Delivers the message to each online player; the console logs it too. */
    public void func_232641_a_(ITextComponent message, ChatType type, UUID sender) {
        console.sendMessage(message, sender);
        for (ServerPlayerEntity player : players) {
            player.sendMessage(message, sender);
        }
    }
}
