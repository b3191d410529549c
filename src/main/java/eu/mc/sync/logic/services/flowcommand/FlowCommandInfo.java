/*
 * Holds one command's name, help line and declared arguments, normalized at construction so no
 * field is null. The name is trimmed and lower-cased, a blank help becomes a generated line, and
 * the argument list is copied into an unmodifiable list. usage() builds a slash-prefixed line with
 * required arguments in angle brackets and optional ones in square brackets, and toString returns
 * it. Equality covers the name, the help and every argument in order, so two whole command lists
 * can be compared with equals.
 */
package eu.mc.sync.logic.services.flowcommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One configured MC-Sync command: its name, its help line and its declared arguments.
 *
 * <p>Immutable value.
 */
public final class FlowCommandInfo {

    /** One declared argument: a name, a type and a help line. */
    public static final class Arg {
        private final String name;
        private final String type;
        private final String help;
        private final boolean required;

        public Arg(String name, String type, String help, boolean required) {
            // Null strings become empty here, so equals and hashCode never meet a null field.
            this.name = name == null ? "" : name;
            // A null or empty type defaults to "text".
            this.type = type == null || type.isEmpty() ? "text" : type;
            this.help = help == null ? "" : help;
            this.required = required;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getHelp() {
            return help;
        }

        public boolean isRequired() {
            return required;
        }

        @Override
        public boolean equals(Object other) {
            // instanceof is false for null, so equals(null) returns false without a cast.
            if (!(other instanceof Arg)) return false;
            Arg arg = (Arg) other;
            return required == arg.required
                    && name.equals(arg.name) && type.equals(arg.type) && help.equals(arg.help);
        }

        @Override
        public int hashCode() {
            int result = name.hashCode();
            result = 31 * result + type.hashCode();
            result = 31 * result + help.hashCode();
            result = 31 * result + (required ? 1 : 0);
            return result;
        }
    }

    private final String name;
    private final String help;
    private final List<Arg> args;

    public FlowCommandInfo(String name, String help, List<Arg> args) {
        this.name = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        // This reads the already normalized this.name, so it must follow the line above; for
        // example, name " Spawn " with null help gives name "spawn" and help "MC-Sync: spawn".
        this.help = help == null || help.trim().isEmpty() ? "MC-Sync: " + this.name : help.trim();
        // The copy means later changes to the caller's list do not reach this object.
        this.args = args == null ? Collections.<Arg>emptyList()
                : Collections.unmodifiableList(new ArrayList<Arg>(args));
    }

    /** A command without help or args. */
    public static FlowCommandInfo plain(String name) {
        return new FlowCommandInfo(name, null, null);
    }

    public String getName() {
        return name;
    }

    /** Never blank - the constructor replaces a missing help with a generated line. */
    public String getHelp() {
        return help;
    }

    public List<Arg> getArgs() {
        return args;
    }

    /** A usage line: {@code /name <required> [optional]}. */
    public String usage() {
        StringBuilder usage = new StringBuilder("/").append(name);
        for (int i = 0; i < args.size(); i++) {
            Arg arg = args.get(i);
            // For example, name "give" with a required "player" and an optional "count" gives
            // "/give <player> [count]".
            usage.append(arg.isRequired() ? " <" : " [").append(arg.getName()).append(arg.isRequired() ? '>' : ']');
        }
        return usage.toString();
    }

    /** How many of the arguments are required. */
    public int requiredCount() {
        int count = 0;
        for (int i = 0; i < args.size(); i++) {
            if (args.get(i).isRequired()) count++;
        }
        return count;
    }

    /** The names of the given commands, in order. */
    public static List<String> names(List<FlowCommandInfo> commands) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < commands.size(); i++) {
            result.add(commands.get(i).getName());
        }
        return Collections.unmodifiableList(result);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof FlowCommandInfo)) return false;
        FlowCommandInfo info = (FlowCommandInfo) other;
        // List.equals compares the arguments pairwise with Arg.equals, so the same arguments in a
        // different order are not equal.
        return name.equals(info.name) && help.equals(info.help) && args.equals(info.args);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + help.hashCode();
        result = 31 * result + args.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return usage();
    }
}
