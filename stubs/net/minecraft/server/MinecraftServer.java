package net.minecraft.server;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.ICommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.text.ITextComponent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stand-in for Minecraft's server: its players, status and commands, and a thread of its own that runs the tasks
 * it is given. It is the console's ICommandSource: what is sent to it is logged as a console line.
 */
public class MinecraftServer implements ICommandSource {

    private static final Logger LOGGER = LogManager.getLogger("Minecraft");

    private final String motd;
    private final String version;
    private final int maxPlayers;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final CommandSource console = new CommandSource(this);
    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    public MinecraftServer(String motd, String version, int maxPlayers, String... players) {
        this.motd = motd;
        this.version = version;
        this.maxPlayers = maxPlayers;
        for (String player : players) {
            playerList.getPlayers().add(new ServerPlayerEntity(player));
        }
    }

    public PlayerList func_184103_al() {
        return playerList;
    }

    /** The online players' names. */
    public String[] func_71213_z() {
        List<ServerPlayerEntity> players = playerList.getPlayers();
        String[] names = new String[players.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = players.get(i).getName();
        }
        return names;
    }

    public String func_71273_Y() {
        return motd;
    }

    public String func_71249_w() {
        return version;
    }

    public int func_71233_x() {
        return playerList.getPlayers().size();
    }

    public int func_71275_y() {
        return maxPlayers;
    }

    public Commands func_195571_aL() {
        return commands;
    }

    /** The console's command source. */
    public CommandSource func_195573_aM() {
        return console;
    }

    /** Runs the task on the server's own thread. */
    public void execute(Runnable task) {
        thread.execute(task);
    }

    /** Stops the server's thread once the tasks given so far have run. */
    public void close() {
        thread.shutdown();
    }

    public void sendMessage(ITextComponent message, UUID sender) {
        LOGGER.info(message.getString());
    }
}
