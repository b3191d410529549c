package eu.mc.sync.platform;

/**
 * What came of running a console command: whether it succeeded, and its output or the reason it failed.
 */
public final class CommandOutcome {

    private final boolean success;
    private final String output;

    private CommandOutcome(boolean success, String output) {
        this.success = success;
        this.output = output == null ? "" : output;
    }

    public static CommandOutcome of(boolean success, String output) {
        return new CommandOutcome(success, output);
    }

    /** A command that could not be run, with the reason as its output. */
    public static CommandOutcome failed(String reason) {
        return new CommandOutcome(false, reason);
    }

    /** What a platform that can't run console commands answers. */
    public static CommandOutcome unsupported() {
        return failed("This platform cannot run console commands.");
    }

    public boolean isSuccess() {
        return success;
    }

    public String getOutput() {
        return output;
    }
}
