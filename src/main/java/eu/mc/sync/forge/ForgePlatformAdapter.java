/*
 * Reads settings from the Forge config directory once at construction, serves them through plain
 * getters, and logs through one Log4j logger. Every server-dependent method reads the server
 * field, which stays null until setServer is called, and returns an empty, null or failed result
 * until then. Command catalogue, tab continuations and console commands never touch the command
 * graph on the calling thread: each is wrapped as MainThread.Work and handed to MainThread.call
 * with a scheduler that forwards to the server's execute, always with the same argument of 10.
 */
package eu.mc.sync.forge;

import eu.mc.sync.config.FileConfig;
import eu.mc.sync.logic.services.command.CommandCatalogue;
import eu.mc.sync.logic.services.status.ServerReport;
import eu.mc.sync.platform.CommandOutcome;
import eu.mc.sync.platform.ConsoleCapture;
import eu.mc.sync.platform.MainThread;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.command.CommandSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Forge {@link PlatformAdapter}: configuration, logging, the server-owned status and console
 * commands run on the server thread.
 */
public class ForgePlatformAdapter implements PlatformAdapter {

    /**
     * The same logger also receives configuration load errors, through LOGGER::error in the
     * constructor.
     */
    private static final Logger LOGGER = LogManager.getLogger("MC-Sync");

    /** The nil UUID, used as the sender of server broadcasts. */
    private static final UUID NIL_UUID = new UUID(0L, 0L);

    /**
     * Loaded once; every configuration getter below reads this instance, so file changes after
     * construction are not seen.
     */
    private final FileConfig config;

    /** The running server, set once it starts; null until then. */
    private MinecraftServer server;

    public ForgePlatformAdapter() {
        // The file is mc-sync.properties inside the Forge config directory; loadOrCreate reports
        // its problems to the logger rather than throwing here.
        Path configFile = FMLPaths.CONFIGDIR.get().resolve("mc-sync.properties");
        this.config = FileConfig.loadOrCreate(configFile, LOGGER::error);
    }

    /** Hands the running server to the status/broadcast methods. */
    void setServer(MinecraftServer server) {
        // Callers copy this field into a local before checking it, so one call works against a
        // single server value even if this is set again meanwhile.
        this.server = server;
    }

    @Override
    public String getApiUrl() {
        return config.getApiUrl();
    }

    @Override
    public String getApiToken() {
        return config.getApiToken();
    }

    @Override
    public void logInfo(String message) {
        LOGGER.info(message);
    }

    @Override
    public void logSevere(String message) {
        LOGGER.error(message);
    }

    @Override
    public void broadcast(String message) {
        // Both the server and the object returned by func_184103_al must exist; otherwise the
        // message is dropped without error.
        if (server == null || server.func_184103_al() == null) {
            return; // not running (yet); nothing to deliver to
        }
        // Sent as a system chat message, with the nil UUID standing as the sender.
        server.func_184103_al().func_232641_a_(new StringTextComponent(message), ChatType.SYSTEM, NIL_UUID);
    }

    @Override
    public boolean getDevMode() {
        return config.isDevMode();
    }

    @Override
    public String getUpdateMode() {
        return config.getUpdateMode();
    }

    @Override
    public String getCommandMode() {
        return config.getCommandMode();
    }

    @Override
    public String getAllowedCommands() {
        return config.getAllowedCommands();
    }

    @Override
    public String getHttpMode() {
        return config.getHttpMode();
    }

    @Override
    public String getAllowedHttpHosts() {
        return config.getAllowedHttpHosts();
    }

    @Override
    public boolean isLiveConsoleEnabled() {
        return config.isLiveConsoleEnabled();
    }

    @Override
    public List<String> onlinePlayers() {
        MinecraftServer current = server;
        if (current == null) {
            return Collections.emptyList();
        }
        // Arrays.asList wraps the array in a fixed-size list, so callers cannot add or remove
        // names.
        return Arrays.asList(current.func_71213_z());
    }

    @Override
    public String serverStatus() {
        MinecraftServer current = server;
        if (current == null) {
            // An empty string signals "no server" here, whereas the command methods return null in
            // the same case.
            return "";
        }
        // The player names come from onlinePlayers, so they use the same server snapshot as the
        // counts.
        return ServerReport.builder()
                .motd(current.func_71273_Y())
                .version(current.func_71249_w())
                .players(current.func_71233_x())
                .maxPlayers(current.func_71275_y())
                .names(onlinePlayers())
                .build();
    }

    @Override
    public String serverIcon() {
        // A relative path, so the icon file is looked up in the process working directory.
        return ServerReport.iconFromFile(new File("server-icon.png"));
    }

    @Override
    public String commandCatalogue(final String only) {
        final MinecraftServer current = server;
        if (current == null) {
            return null;
        }
        CommandOutcome outcome = MainThread.call(
                new MainThread.Scheduler() {
                    public void run(Runnable task) {
                        // Runs the task through the server's own execute, putting the graph read
                        // on the server thread.
                        current.execute(task);
                    }
                },
                new MainThread.Work() {
                    public CommandOutcome call() {
                        String catalogue = CommandCatalogue.fromBrigadier(current.func_195571_aL().func_197054_a(), current.func_195573_aM(), only);
                        return catalogue == null ? CommandOutcome.failed("no catalogue") : CommandOutcome.of(true, catalogue);
                    }
                },
                10);
        return outcome.isSuccess() ? outcome.getOutput() : null;
    }

    @Override
    public String commandContinuations(final String typed) {
        final MinecraftServer current = server;
        if (current == null) {
            return null;
        }
        CommandOutcome outcome = MainThread.call(
                new MainThread.Scheduler() {
                    public void run(Runnable task) {
                        current.execute(task);
                    }
                },
                new MainThread.Work() {
                    public CommandOutcome call() {
                        // Leading slashes and the split into words are handled inside
                        // CommandCatalogue.continuations, so the raw typed text is passed on.
                        String catalogue = CommandCatalogue.continuations(current.func_195571_aL().func_197054_a(), current.func_195573_aM(), typed);
                        return catalogue == null ? CommandOutcome.failed("no catalogue") : CommandOutcome.of(true, catalogue);
                    }
                },
                10);
        return outcome.isSuccess() ? outcome.getOutput() : null;
    }

    @Override
    public CommandOutcome executeConsoleCommand(final String command) {
        final MinecraftServer current = server;
        if (current == null) {
            // Returned as a failed outcome instead of null, so the caller always has a message to
            // show.
            return CommandOutcome.failed("The Minecraft server is not running right now.");
        }
        return MainThread.call(
                new MainThread.Scheduler() {
                    public void run(Runnable task) {
                        current.execute(task);
                    }
                },
                new MainThread.Work() {
                    public CommandOutcome call() {
                        // The capture wraps the server's command source so the command's output
                        // can be collected.
                        ConsoleCapture capture = ConsoleCapture.around(current.func_195573_aM(), current);
                        current.func_195571_aL().func_197059_a((CommandSource) capture.source(), command);
                        // The dispatch result is not inspected; success is reported with whatever
                        // text the capture collected.
                        return CommandOutcome.of(true, capture.output());
                    }
                },
                10);
    }
}
