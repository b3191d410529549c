/*
 * Drives ForgePlatformAdapter against a server from ExampleServer.create(), with the game
 * directory set to a fresh temporary folder for each test. It checks the platform's services:
 * settings read from config/mc-sync.properties, log levels, broadcast, players and status, icon,
 * command catalogue and continuations, console commands, the whitelist and mutes. Several tests
 * hand setServer null to check the answers when no server runs. The icon and whitelist.json are
 * read relative to the working directory, so tests that need them create and delete those files
 * themselves.
 */
package eu.mc.sync.forge;

import eu.mc.sync.config.FileConfig;
import eu.mc.sync.platform.CommandOutcome;
import eu.mc.sync.platform.MainThread;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ExampleServer;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the platform does through the Forge adapter on the stand-in server. */
class ForgePlatformAdapterTest {

    @TempDir
    Path gameDir;

    private MinecraftServer server;
    private ForgePlatformAdapter adapter;

    @BeforeEach
    void start() {
        // The property must be set before the adapter is built, because building it writes the
        // settings file that the first test expects to find in gameDir.
        System.setProperty("fml.gameDir", gameDir.toString());
        server = ExampleServer.create();
        adapter = new ForgePlatformAdapter();
        adapter.setServer(server);
    }

    @AfterEach
    void stop() {
        server.close();
    }

    private void settings(String text) throws IOException {
        // Replaces the whole settings file, in the config folder that building the adapter in
        // start() already created.
        Files.write(gameDir.resolve("config/mc-sync.properties"), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void settingsAreWrittenWithTheDefaultsThenReadFromTheFile() throws IOException {
        assertTrue(Files.isRegularFile(gameDir.resolve("config/mc-sync.properties")));
        // A new file holds the defaults, in settingsOf's order: API URL, token, dev mode, update
        // mode, command mode, allowed commands, HTTP mode, allowed hosts and live console.
        assertEquals(Arrays.asList("http://localhost:8080", "", "false", "install", "whitelist", "", "off", "", "true"), settingsOf(adapter));

        settings("api-url=http://localhost:9000\napi-token=secret\ndev-mode=true\nupdate-mode=notify\ncommand-mode=all\nallowed-commands=list\n"
                + "http-mode=on\nallowed-http-hosts=example.org\nlive-console=false\n");
        // The new values are checked through a newly built adapter, which loads the rewritten
        // file.
        assertEquals(Arrays.asList("http://localhost:9000", "secret", "true", "notify", "all", "list", "on", "example.org", "false"),
                settingsOf(new ForgePlatformAdapter()));

        List<String> errors = new ArrayList<String>();
        // The test expects loadOrCreate, called on the game directory itself, to pass exactly one
        // error to the callback and to fall back to the default command mode rather than the "all"
        // just written.
        FileConfig unreadable = FileConfig.loadOrCreate(gameDir, errors::add);
        assertEquals(1, errors.size());
        assertEquals("whitelist", unreadable.getCommandMode());
    }

    private static List<String> settingsOf(ForgePlatformAdapter platform) {
        return Arrays.asList(platform.getApiUrl(), platform.getApiToken(), String.valueOf(platform.getDevMode()), platform.getUpdateMode(),
                platform.getCommandMode(), platform.getAllowedCommands(), platform.getHttpMode(),
                platform.getAllowedHttpHosts(), String.valueOf(platform.isLiveConsoleEnabled()));
    }

    @Test
    void logsInfoAndSevereAndDebugOnlyInDevMode() throws IOException {
        final List<String> lines = new ArrayList<String>();
        Logger logger = (Logger) LogManager.getLogger("MC-Sync");
        AbstractAppender appender = new AbstractAppender("lines", null, null, true, Property.EMPTY_ARRAY) {
            public void append(LogEvent event) {
                lines.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        logger.addAppender(appender);
        // The logger lets DEBUG through, so a missing debug line can only be the adapter's own
        // filtering.
        logger.setLevel(Level.DEBUG);
        try {
            adapter.logInfo("info");
            adapter.logSevere("severe");
            // This line is dropped because the settings written in start() have dev mode off.
            adapter.logDebug("hidden");
            settings("dev-mode=true\n");
            // Only an adapter built after dev mode is switched on logs debug, and the expected
            // list shows that line at INFO, not DEBUG.
            new ForgePlatformAdapter().logDebug("debug");
        } finally {
            // Removed even on failure, so the appender does not keep collecting lines in later
            // tests.
            logger.removeAppender(appender);
        }
        // logSevere arrives at log4j's ERROR level.
        assertEquals(Arrays.asList("INFO info", "ERROR severe", "INFO debug"), lines);
    }

    @Test
    void broadcastReachesEveryOnlinePlayer() {
        adapter.broadcast("Hello");
        for (ServerPlayerEntity player : server.func_184103_al().getPlayers()) {
            // Each player received exactly this one message and nothing else.
            assertEquals(Collections.singletonList("Hello"), player.getReceived());
        }
    }

    @Test
    void playersAndStatusComeFromTheRunningServer() {
        assertEquals(Arrays.asList("Alex", "Steve"), adapter.onlinePlayers());
        // The status follows ServerReport's line format: motd, version, the two player counts,
        // then the names joined by commas.
        assertEquals("motd=A Minecraft Server\nversion=1.16.5\nplayers=2\nmaxPlayers=20\nnames=Alex,Steve",
                adapter.serverStatus());

        // With no server, both answers are empty rather than failing.
        adapter.setServer(null);
        assertEquals(Collections.emptyList(), adapter.onlinePlayers());
        assertEquals("", adapter.serverStatus());
    }

    @Test
    void iconIsThePngAsBase64() throws IOException {
        // A relative path: the adapter looks for the icon in the working directory, not in
        // gameDir.
        Path icon = Paths.get("server-icon.png");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        Files.write(icon, png);
        try {
            // The expected value is encoded here from the same bytes, so the check is that the
            // file passes through unchanged.
            assertEquals(Base64.getEncoder().encodeToString(png), adapter.serverIcon());
        } finally {
            Files.delete(icon);
        }
        // Once the file is deleted, the read fails and the icon is the empty string.
        assertEquals("", adapter.serverIcon());
    }

    @Test
    void catalogueListsAllCommandsOrTheVariantsOfOne() {
        // An empty filter lists every command, each with its usage after cmd=; a command name
        // lists only that command.
        assertEquals("commands=2\ncmd=list\ncmd=say <message>", adapter.commandCatalogue(""));
        assertEquals("commands=1\ncmd=say <message>", adapter.commandCatalogue("say"));
        // Spaces around the name are ignored.
        assertEquals("commands=1\ncmd=list", adapter.commandCatalogue(" list "));
        // An unknown name still gives the count line, with zero and no cmd lines.
        assertEquals("commands=0", adapter.commandCatalogue("nope"));
    }

    @Test
    void continuationsFollowTheTypedLine() {
        assertEquals("commands=2\ncmd=list\ncmd=say <message>", adapter.commandContinuations(""));
        // A leading slash is ignored and case does not matter, so /L continues to list.
        assertEquals("commands=1\ncmd=list", adapter.commandContinuations("/L"));
        assertEquals("commands=1\ncmd=say <message>", adapter.commandContinuations("say "));
        // Once the line holds a command name and a space, that command is the only continuation,
        // whether an argument has been started or not.
        assertEquals("commands=1\ncmd=say <message>", adapter.commandContinuations("say hel"));
    }

    @Test
    void consoleCommandOutputIsCapturedAndFailuresAreClear() {
        CommandOutcome list = adapter.executeConsoleCommand("list");
        assertTrue(list.isSuccess());
        // The output is what the command reported, recorded while it ran.
        assertEquals("There are 2 of a max of 20 players online: Alex, Steve", list.getOutput());
        assertEquals("Unknown or incomplete command: nope", adapter.executeConsoleCommand("nope").getOutput());

        adapter.setServer(null);
        CommandOutcome stopped = adapter.executeConsoleCommand("list");
        assertFalse(stopped.isSuccess());
        // Without a server, the command fails with this reason.
        assertEquals("The Minecraft server is not running right now.", stopped.getOutput());

        final List<Runnable> queued = new ArrayList<Runnable>();
        // Queues the task without running it, like a server too busy to reach it in time.
        MainThread.Scheduler busy = new MainThread.Scheduler() {
            public void run(Runnable task) {
                queued.add(task);
            }
        };
        final AtomicInteger calls = new AtomicInteger();
        MainThread.Work work = new MainThread.Work() {
            public CommandOutcome call() {
                calls.incrementAndGet();
                throw new IllegalStateException("broken");
            }
        };
        // get gives up after one second, so the task is cancelled and a failed outcome carrying
        // the timeout reason comes back.
        CommandOutcome late = MainThread.call(busy, work, 1);
        assertFalse(late.isSuccess());
        assertEquals("The server did not answer within 1 seconds.", late.getOutput());
        queued.get(0).run();   // the server gets to it after all: the work must not run
        // A cancelled FutureTask skips its callable when it is run, so the counter stays at zero.
        assertEquals(0, calls.get());
        // Runs the task inline, so the work throws inside scheduler.run and the outcome reports
        // the ExecutionException's cause.
        MainThread.Scheduler here = new MainThread.Scheduler() {
            public void run(Runnable task) {
                task.run();
            }
        };
        assertEquals("The command failed: java.lang.IllegalStateException: broken",
                MainThread.call(here, work, 1).getOutput());
    }

    @Test
    void whitelistNamesAreReadFromWhitelistJson() throws IOException {
        Path whitelist = Paths.get("whitelist.json");
        // The uuid fields are ignored, and the names come back in file order.
        Files.write(whitelist, "[{\"uuid\":\"a\",\"name\":\"Alex\"},{\"uuid\":\"b\",\"name\":\"Steve\"}]".getBytes());
        try {
            assertEquals(Arrays.asList("Alex", "Steve"), adapter.whitelistedPlayers());
            // Truncated JSON fails to parse and reads as no names.
            Files.write(whitelist, "[{\"name\":".getBytes());
            assertEquals(Collections.emptyList(), adapter.whitelistedPlayers());
        } finally {
            Files.delete(whitelist);
        }
        // With the file deleted, the read fails and again gives no names.
        assertEquals(Collections.emptyList(), adapter.whitelistedPlayers());
    }

    @Test
    void mutesAreKeptInMemory() {
        // A mute made through one muteStore() call is seen through the next, so the store keeps
        // its state between calls.
        adapter.muteStore().setMuted("Alex", true);
        assertTrue(adapter.muteStore().isMuted("Alex"));
        assertFalse(adapter.muteStore().isMuted("Steve"));
        adapter.muteStore().setMuted("Alex", false);
        assertFalse(adapter.muteStore().isMuted("Alex"));
    }
}
