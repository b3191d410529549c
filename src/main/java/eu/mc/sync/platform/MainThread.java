package eu.mc.sync.platform;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs work on the server's main thread and waits a bounded time for what came of it.
 */
public final class MainThread {

    /** Hands a task to the thread that owns the server. */
    public interface Scheduler {
        void run(Runnable task);
    }

    /** The work to do on that thread. */
    public interface Work {
        CommandOutcome call();
    }

    private MainThread() {
    }

    /**
     * Hands the work to the scheduler and waits at most {@code timeoutSeconds} for its outcome; a timeout,
     * or a work that throws, becomes a failed outcome.
     */
    public static CommandOutcome call(Scheduler scheduler, final Work work, long timeoutSeconds) {
        // FutureTask turns an exception from the work into an ExecutionException from get. Once
        // cancelled, it never runs the work.
        FutureTask<CommandOutcome> task = new FutureTask<CommandOutcome>(new Callable<CommandOutcome>() {
            public CommandOutcome call() {
                return work.call();
            }
        });
        try {
            scheduler.run(task);
            // With a timeout of zero or less, this fails at once unless the scheduler ran the task
            // before returning.
            return task.get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            task.cancel(false);   // a task the server has not begun by now must not run later
            // A task that has already begun is not stopped by cancel(false); its outcome is simply
            // dropped.
            return CommandOutcome.failed("The server did not answer within " + timeoutSeconds + " seconds.");
        } catch (ExecutionException e) {
            return CommandOutcome.failed("The command failed: " + e.getCause());
        } catch (InterruptedException e) {
            // get cleared the interrupt flag when it threw, so it is set again for the caller.
            Thread.currentThread().interrupt();
            return CommandOutcome.failed("Interrupted while waiting for the server.");
        }
    }
}
