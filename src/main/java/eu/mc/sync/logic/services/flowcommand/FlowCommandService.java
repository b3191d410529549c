package eu.mc.sync.logic.services.flowcommand;

import eu.mc.sync.platform.PlatformAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Periodically fetches the configured commands through the transport and hands them to the
 * platform to register.
 *
 * <p>Read-only: fetch, never acknowledge.
 */
public class FlowCommandService {

    /** How often to pull the configured commands. */
    static final int REFRESH_SECONDS = 120;

    /** Delay before the fetch requested by {@link #refreshSoon()}. */
    static final int NUDGE_DELAY_SECONDS = 1;

    /** The most commands kept from one fetch. */
    static final int MAX_COMMANDS = 25;

    static final int MAX_ARGS = 10;

    private static final String ALLOWED = "abcdefghijklmnopqrstuvwxyz0123456789_-";

    private final PlatformAdapter platform;
    private final FlowCommandTransport transport;

    private ScheduledExecutorService scheduler;
    private volatile boolean running;
    private volatile List<FlowCommandInfo> registered;   // last normalized list handed to the platform

    public FlowCommandService(PlatformAdapter platform, FlowCommandTransport transport) {
        this.platform = platform;
        this.transport = transport;
    }

    public void start() {
        running = true;
        scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "mc-sync-flow-commands");
                thread.setDaemon(true);
                return thread;
            }
        });
        schedule(0, true);   // initial population, then every REFRESH_SECONDS
    }

    /**
     * Ask for a fetch soon, without waiting out the interval. The fetch runs after
     * {@link #NUDGE_DELAY_SECONDS}; the refresh cycle goes on as before.
     */
    public void refreshSoon() {
        schedule(NUDGE_DELAY_SECONDS, false);
    }

    private void schedule(long delaySeconds, final boolean cycle) {
        // Does nothing before start() or after shutdown().
        if (!running || scheduler == null) return;
        try {
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // Only a cycle fetch queues the next one, so refreshSoon never starts a second
                    // refresh cycle.
                    refreshOnce(cycle);
                }
            }, delaySeconds, TimeUnit.SECONDS);
        } catch (RejectedExecutionException e) {
            running = false;   // shut down between the check and the submit
        }
    }

    private void refreshOnce(boolean cycle) {
        if (!running) return;

        // The cycle's next fetch is queued in finally, so a failing fetch never stops the refresh cycle.
        try {
            List<FlowCommandInfo> wanted = transport.fetchCommands();
            if (wanted != null) apply(clean(wanted));
        } catch (final RuntimeException e) {
            platform.logSevere("Could not fetch the flow commands: " + e.getMessage());
        } finally {
            if (cycle) schedule(REFRESH_SECONDS, true);
        }
    }

    /**
     * Publish the list and remember it. A list the platform rejects is remembered too, so an
     * unchanged list is not offered again.
     */
    void apply(List<FlowCommandInfo> wanted) {
        // The first call compares against null and never matches. Equality covers help and args as
        // well as names.
        if (wanted.equals(registered)) return;   // unchanged -> cheap no-op

        // A rejected list is still stored, so the same list is not offered again each cycle. It is
        // offered again only after the fetched list changes.
        if (!platform.registerFlowCommands(wanted)) {
            registered = wanted;
            return;
        }
        registered = wanted;
        if (platform.getDevMode()) platform.logInfo("Flow commands registered: " + wanted.size());
    }

    /** Defensive re-validation + dedupe: invalid names are dropped, the first of each name wins,
     *  and at most {@link #MAX_COMMANDS} are kept. */
    static List<FlowCommandInfo> clean(List<FlowCommandInfo> wanted) {
        Map<String, FlowCommandInfo> seen = new LinkedHashMap<String, FlowCommandInfo>();
        for (FlowCommandInfo raw : wanted) {
            if (raw == null) continue;
            String name = raw.getName().trim().toLowerCase(Locale.ROOT);
            // Names are 1 to 32 characters from ALLOWED. Anything else is dropped, not renamed.
            if (name.isEmpty() || name.length() > 32 || !onlyAllowed(name)) continue;
            // A later duplicate is skipped. The loop stops once MAX_COMMANDS distinct names are
            // kept.
            if (!seen.containsKey(name)) seen.put(name, new FlowCommandInfo(name, raw.getHelp(), cleanArgs(raw.getArgs())));
            if (seen.size() >= MAX_COMMANDS) break;
        }
        return Collections.unmodifiableList(new ArrayList<FlowCommandInfo>(seen.values()));
    }

    /** Defensive re-validation for the declared args. A bad or duplicate arg is not dropped but
     *  renamed to a placeholder without help; at most {@link #MAX_ARGS} are kept. */
    private static List<FlowCommandInfo.Arg> cleanArgs(List<FlowCommandInfo.Arg> raw) {
        List<FlowCommandInfo.Arg> kept = new ArrayList<FlowCommandInfo.Arg>();
        Set<String> used = new LinkedHashSet<String>();
        for (FlowCommandInfo.Arg arg : raw) {
            // The eleventh and later args are dropped.
            if (kept.size() >= MAX_ARGS) break;
            String name = arg == null ? "" : arg.getName().trim().toLowerCase(Locale.ROOT);
            // used.add runs only for a valid name and returns false for a duplicate, which marks
            // it bad.
            boolean bad = name.isEmpty() || name.length() > 32 || !onlyAllowed(name) || !used.add(name);
            // If the third arg is bad it becomes "arg3", or the next free argN. The placeholder is
            // added to used, so a later arg really named "arg3" is then a duplicate.
            if (bad) name = placeholder(used, kept.size());
            kept.add(new FlowCommandInfo.Arg(name, arg == null ? null : arg.getType(),
                    bad ? "" : arg.getHelp(), arg != null && arg.isRequired()));
        }
        return kept;
    }

    /** The first unused name of the form {@code argN}, starting at the arg's position + 1. */
    private static String placeholder(Set<String> used, int position) {
        int n = position + 1;
        while (!used.add("arg" + n)) n++;
        return "arg" + n;
    }

    private static boolean onlyAllowed(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (ALLOWED.indexOf(name.charAt(i)) < 0) return false;
        }
        return true;
    }

    /** The commands last handed to the platform, empty before the first fetch. */
    public List<FlowCommandInfo> current() {
        List<FlowCommandInfo> now = registered;
        return now == null ? Collections.<FlowCommandInfo>emptyList() : now;
    }

    public void shutdown() {
        running = false;
        if (scheduler == null) return;
        // running is already false, so a fetch that is in flight does not reschedule in its
        // finally block.
        scheduler.shutdownNow();   // interrupt the scheduled fetch instead of waiting it out
    }
}
