/*
 * Tests FlowCommandService through its static clean step, through apply on an in-memory platform,
 * and through a real HTTP fetch against a local backend. The platform records each log message and
 * each list offered to registerFlowCommands. Its API URL and token are fields the test changes
 * while the service runs. The last test reaches into the service's scheduler to check that a
 * nudged fetch leaves exactly one periodic refresh queued.
 */
package eu.mc.sync.logic.services.flowcommand;

import backend.FlowCommandBackend;
import com.sun.net.httpserver.HttpServer;
import eu.mc.sync.platform.PlatformAdapter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The rules by which the flow commands are fetched, cleaned and offered to the platform. */
class FlowCommandServiceTest {

    /**
     * Copy-on-write lists, because the service's scheduler thread adds to them while the test
     * thread reads them.
     */
    private final List<String> logged = new CopyOnWriteArrayList<String>();
    private final List<List<FlowCommandInfo>> offered = new CopyOnWriteArrayList<List<FlowCommandInfo>>();
    /**
     * Volatile, so a change the test makes is seen by the fetch on the scheduler thread.
     */
    private volatile String apiUrl = "";
    private volatile String token = "";

    /** A platform that, like Forge, has no support for the commands. */
    private final PlatformAdapter platform = new PlatformAdapter() {
        public String getApiUrl() {
            return apiUrl;
        }

        public String getApiToken() {
            return token;
        }

        public void logInfo(String message) {
            logged.add(message);
        }

        public void logSevere(String message) {
            logged.add(message);
        }

        public void broadcast(String message) {
        }

        public boolean getDevMode() {
            return false;
        }

        @Override
        public boolean registerFlowCommands(List<FlowCommandInfo> commands) {
            // Records every list the service offers; this platform always answers false.
            offered.add(commands);
            return false;
        }
    };

    @Test
    void cleanDropsInvalidAndRepeatedNamesAndKeepsAtMost25() {
        List<FlowCommandInfo> wanted = new ArrayList<FlowCommandInfo>();
        wanted.add(null);
        wanted.add(FlowCommandInfo.plain("Home"));
        wanted.add(new FlowCommandInfo("home", "The second home", null));
        wanted.add(FlowCommandInfo.plain("bad name"));
        wanted.add(FlowCommandInfo.plain(" "));
        wanted.add(FlowCommandInfo.plain("abcdefghijklmnopqrstuvwxyz_-0123456"));
        wanted.add(FlowCommandInfo.plain("abcdefghijklmnopqrstuvwxyz_-0123"));
        for (int i = 0; i < 30; i++) {
            wanted.add(FlowCommandInfo.plain("c" + i));
        }
        // Traced: the null is dropped; Home is kept as home; the second home is dropped as a
        // repeat; bad name and the blank are dropped; the 35-character name is dropped while the
        // 32-character one stays; then c0 to c22 fill the list to 25.
        List<FlowCommandInfo> kept = FlowCommandService.clean(wanted);
        assertEquals(25, kept.size());
        // The first of a repeated name wins, so the help is the default made for Home, not The
        // second home.
        assertEquals("MC-Sync: home", kept.get(0).getHelp());
        assertEquals("abcdefghijklmnopqrstuvwxyz_-0123", kept.get(1).getName());
        assertEquals("c22", kept.get(24).getName());
    }

    @Test
    void badOrRepeatedArgsAreRenamedWithoutHelpAndAtMostTenKept() {
        List<FlowCommandInfo.Arg> args = new ArrayList<FlowCommandInfo.Arg>();
        args.add(new FlowCommandInfo.Arg("Target", "player", "Who", true));
        args.add(new FlowCommandInfo.Arg("target", "player", "Who again", true));
        args.add(new FlowCommandInfo.Arg("bad name", null, "Bad", false));
        args.add(null);
        for (int i = 0; i < 10; i++) {
            args.add(new FlowCommandInfo.Arg("a" + i, null, null, false));
        }
        FlowCommandInfo give = FlowCommandService.clean(
                Collections.singletonList(new FlowCommandInfo("give", "Gives", args))).get(0);
        // Traced: Target becomes target; its repeat is renamed arg2 after its position; bad name
        // becomes arg3 and the null becomes arg4, both optional; a0 to a5 fill the ten places, and
        // a6 to a9 are dropped.
        assertEquals("/give <target> <arg2> [arg3] [arg4] [a0] [a1] [a2] [a3] [a4] [a5]", give.usage());
        assertEquals("Who", give.getArgs().get(0).getHelp());
        // The renamed repeat loses its help but keeps its type.
        assertEquals("", give.getArgs().get(1).getHelp());
        assertEquals("player", give.getArgs().get(1).getType());
    }

    @Test
    void anUnchangedListIsNotOfferedAgain() {
        // No transport is needed, because apply is given the list directly.
        FlowCommandService service = new FlowCommandService(platform, null);
        service.apply(Collections.singletonList(FlowCommandInfo.plain("home")));
        service.apply(Collections.singletonList(FlowCommandInfo.plain("home")));
        // The second apply sees an equal list and offers nothing.
        assertEquals(1, offered.size());
        service.apply(Collections.singletonList(FlowCommandInfo.plain("spawn")));
        assertEquals(2, offered.size());
        assertEquals(Collections.singletonList(FlowCommandInfo.plain("spawn")), service.current());
    }

    @Test
    void aFailedFetchIsLoggedAndTheRefreshGoesOnInOneCycle(@TempDir Path folder) throws Exception {
        Path commands = folder.resolve("commands.json");
        Files.write(commands, "[{\"name\":\"home\",\"args\":[{\"name\":\"where\",\"required\":true}]}]".getBytes());
        HttpServer backend = FlowCommandBackend.start(0, "secret", commands);
        apiUrl = "http://localhost:" + backend.getAddress().getPort();
        // The test expects the backend to refuse this token with 401, which fetchCommands turns
        // into the exception whose message is logged after the prefix.
        token = "wrong";
        FlowCommandService service = new FlowCommandService(platform, new HttpFlowCommandTransport(platform));
        try {
            service.start();
            for (int i = 0; i < 100 && logged.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(Collections.singletonList("Could not fetch the flow commands: the backend answered 401"), logged);

            token = "secret";
            // With the right token, the nudged fetch gets the command, and its required argument
            // is shown in angle brackets.
            service.refreshSoon();
            for (int i = 0; i < 100 && service.current().isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals("[/home <where>]", service.current().toString());

            // The nudged fetch is done once the pool's one thread gets to the next task: one refresh cycle is queued.
            Field field = FlowCommandService.class.getDeclaredField("scheduler");
            field.setAccessible(true);
            ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) field.get(service);
            scheduler.submit(new Runnable() {
                public void run() {
                }
            }).get();
            assertEquals(1, scheduler.getQueue().size());
        } finally {
            // Stopped in finally, so neither the scheduler nor the backend outlives a failed test.
            service.shutdown();
            backend.stop(0);
        }
    }
}
