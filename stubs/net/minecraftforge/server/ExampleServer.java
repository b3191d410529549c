package net.minecraftforge.server;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import eu.mc.sync.forge.MCSyncMod;
import net.minecraft.command.CommandSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for Forge and the dedicated server: makes a server, constructs the mod as Forge would, tells it that
 * the server has started, runs console lines as commands until {@code stop} or the end of input, then tells it
 * that the server is stopping.
 */
public final class ExampleServer {

    private ExampleServer() {
    }

    /** A server with two online players and the commands {@code list} and {@code say <message>}. */
    public static MinecraftServer create() {
        final MinecraftServer server = new MinecraftServer("A Minecraft Server", "1.16.5", 20, "Alex", "Steve");
        CommandDispatcher<CommandSource> dispatcher = server.func_195571_aL().func_197054_a();
        dispatcher.register("list", new Command<CommandSource>() {
            public int run(CommandSource source, List<String> arguments) {
                String[] names = server.func_71213_z();
                source.sendFeedback(new StringTextComponent("There are " + names.length + " of a max of "
                        + server.func_71275_y() + " players online: " + String.join(", ", names)));
                return names.length;
            }
        });
        dispatcher.register("say <message>", new Command<CommandSource>() {
            public int run(CommandSource source, List<String> arguments) {
                server.func_184103_al().func_232641_a_(new StringTextComponent("[Server] " + arguments.get(0)),
                        ChatType.SYSTEM, new UUID(0L, 0L));
                return 1;
            }
        });
        return server;
    }

    public static void main(String[] args) throws IOException {
        final MinecraftServer server = create();
        new MCSyncMod();
        MinecraftForge.EVENT_BUS.post(new FMLServerStartedEvent(server));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            final String command = line.trim();
            if (!command.isEmpty()) {
                server.execute(new Runnable() {
                    public void run() {
                        server.func_195571_aL().func_197059_a(server.func_195573_aM(), command);
                    }
                });
            }
        }
        MinecraftForge.EVENT_BUS.post(new FMLServerStoppingEvent(server));
        server.close();
    }
}
