/*
 * Builds MCSyncMod as Forge would and posts server lifecycle events on MinecraftForge.EVENT_BUS.
 * The started event hands the server to the mod's platform, and the stopping event takes it away.
 * The second test also runs a local flow-command backend serving a JSON file, then waits for the
 * mod to fetch, clean and keep those commands.
 */
package eu.mc.sync.forge;

import backend.FlowCommandBackend;
import com.sun.net.httpserver.HttpServer;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.server.ExampleServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod as Forge starts it, on the stand-in event bus. */
class MCSyncModTest {

    @TempDir
    Path gameDir;

    @BeforeEach
    void useTheGameDir() {
        // Set before the mod is built, so its settings file lands in the temporary folder.
        System.setProperty("fml.gameDir", gameDir.toString());
    }

    @Test
    void modIsHandedTheServerWhileItRuns() {
        MinecraftServer server = ExampleServer.create();
        MCSyncMod mod = new MCSyncMod();
        assertTrue(Files.isRegularFile(gameDir.resolve("config/mc-sync.properties")));

        MinecraftForge.EVENT_BUS.post(new FMLServerStartedEvent(server));
        assertEquals(Arrays.asList("Alex", "Steve"), mod.platform.onlinePlayers());

        MinecraftForge.EVENT_BUS.post(new FMLServerStoppingEvent(server));
        assertEquals(Collections.emptyList(), mod.platform.onlinePlayers());
        server.close();
    }

    @Test
    void modFetchesTheFlowCommandsFromTheBackend() throws IOException, InterruptedException {
        Path commands = gameDir.resolve("commands.json");
        // Expected to come out as /spawn and /home: Spawn is lowercased, the later spawn repeats
        // it, and no way is dropped for its space.
        Files.write(commands, "[{\"name\":\"Spawn\"},{\"name\":\"spawn\"},{\"name\":\"no way\"},{\"name\":\"home\"}]".getBytes());
        // Port 0 lets the backend take a free port, which is read back below to build api-url.
        HttpServer backend = FlowCommandBackend.start(0, "secret", commands);
        Files.createDirectories(gameDir.resolve("config"));
        Files.write(gameDir.resolve("config/mc-sync.properties"),
                ("api-url=http://localhost:" + backend.getAddress().getPort() + "\napi-token=secret\n").getBytes());
        MinecraftServer server = ExampleServer.create();
        MCSyncMod mod = new MCSyncMod();
        MinecraftForge.EVENT_BUS.post(new FMLServerStartedEvent(server));
        try {
            // The fetch runs on another thread, so this polls up to 100 times at 50 ms intervals,
            // five seconds in all.
            for (int i = 0; i < 100 && mod.flowCommands.current().isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals("[/spawn, /home]", mod.flowCommands.current().toString());
        } finally {
            MinecraftForge.EVENT_BUS.post(new FMLServerStoppingEvent(server));
            server.close();
            backend.stop(0);
        }
    }
}
