package eu.mc.sync.logic.services.command;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Serialises a vanilla Brigadier command graph into the catalogue wire format, reflectively. Nothing
 * is compiled against Brigadier; the objects here arrive as opaque values and every method is found
 * by name, so a server whose Brigadier differs slightly degrades to "no catalogue" rather than failing.
 *
 * Wire format:
 *
 * <pre>
 * commands=N
 * cmd=explode &lt;score:entities&gt;&lt;int:radius&gt;
 * cmd=give &lt;player:target&gt;&lt;item:item&gt;
 * </pre>
 *
 * Each {@code cmd=} value is a command line without the leading slash. For the whole graph those are the
 * usage lines {@code getSmartUsage} yields; for one command they are all of that command's concrete
 * variants, joined with a leading space.
 */
public final class CommandCatalogue {

    /** Line prefix that marks the count; value is the number of command lines. */
    public static final String COUNT_KEY = "commands=";

    /** Line prefix that carries one command line. */
    public static final String COMMAND_KEY = "cmd=";

    /** Upper bound on commands per catalogue. */
    public static final int MAX_COMMANDS = 400;

    /** Upper bound on the variants taken for a single command. */
    public static final int MAX_VARIANTS = 50;

    /** Upper bound on a single command line's length. */
    public static final int MAX_LINE = 300;

    /** Upper bound on continuations returned for one tab completion. */
    public static final int MAX_CONTINUATIONS = 20;

    /**
     * Static helpers only; no instances.
     */
    private CommandCatalogue() {
    }

    /**
     * Builds a catalogue of the whole graph, or of one command's argument shapes.
     *
     * @param dispatcher  the command dispatcher; may be null
     * @param source      a command source able to see the command
     * @param commandName the command's name; blank means everything
     * @return wire-format text; null when a catalogue cannot be produced
     */
    public static String fromBrigadier(Object dispatcher, Object source, String commandName) {
        if (dispatcher == null) {
            return null;
        }
        // Any failure in the reflective calls, including errors that are not exceptions, yields
        // null instead of propagating.
        try {
            Object root = invoke(dispatcher, "getRoot", 0);
            if (root == null) {
                return null;
            }
            // A null or blank name selects the whole graph; otherwise the name is trimmed before
            // lookup.
            if (commandName != null && !commandName.trim().isEmpty()) {
                return oneCommand(dispatcher, root, source, commandName.trim());
            }
            return allCommands(dispatcher, root, source);
        } catch (Throwable failure) {
            return null;
        }
    }

    /**
     * Walks the graph along the words before the cursor and offers what the command still needs.
     *
     * @param dispatcher the command dispatcher; may be null
     * @param source     a command source able to see the command
     * @param typed      every word the player has typed so far; leading slashes are ignored
     */
    public static String continuations(Object dispatcher, Object source, String typed) {
        if (dispatcher == null) {
            return null;
        }
        try {
            Object node = invoke(dispatcher, "getRoot", 0);
            if (node == null) {
                return null;
            }
            List<String> words = words(typed);
            // The last word is the one still being typed, so it is not walked. For "/give Steve "
            // the words are [give, Steve, ""] and the partial is "".
            String partial = words.isEmpty() ? "" : words.remove(words.size() - 1);
            StringBuilder walked = new StringBuilder();
            for (String word : words) {
                Object child = literalChild(node, word);
                if (child == null) {
                    // Words after the first one with no matching child are ignored, and usages are
                    // taken from the deepest node reached.
                    break; // stop at the deepest node the typed path reaches
                }
                node = child;
                walked.append(word).append(' ');
            }
            Method smartUsage = method(dispatcher, "getSmartUsage", 2);
            if (smartUsage == null) {
                return null;
            }
            Object usages = smartUsage.invoke(dispatcher, node, source);
            if (!(usages instanceof Map)) {
                return null;
            }
            String prefix = walked.toString();
            String lowerPartial = partial.toLowerCase(Locale.ROOT);
            List<String> lines = new ArrayList<String>();
            for (Object usage : ((Map<?, ?>) usages).values()) {
                if (usage == null) {
                    continue;
                }
                String text = String.valueOf(usage);
                if (!lowerPartial.isEmpty() && !startsWithLiteral(text, lowerPartial)) {
                    continue;
                }
                // The walked words are put back in front so each line reads from the command root.
                lines.add(prefix + text);
                // Stopping here keeps the list within the same limit format applies afterwards.
                if (lines.size() >= MAX_CONTINUATIONS) {
                    break;
                }
            }
            return format(lines, MAX_CONTINUATIONS);
        } catch (Throwable failure) {
            return null;
        }
    }

    /** An empty partial matches every continuation; a typed literal must match its leading literal. */
    private static boolean startsWithLiteral(String usage, String lowerPartial) {
        String head = usage.trim();
        // A usage that starts with an argument, optional or alternative marker cannot be matched
        // against the typed text, so it is always kept.
        if (head.startsWith("<") || head.startsWith("[") || head.startsWith("(")) {
            return true; // the next word is still an argument, so anything follows
        }
        // Case-insensitive prefix match: a partial "TP" keeps a usage starting with "tp".
        return head.toLowerCase(Locale.ROOT).startsWith(lowerPartial);
    }

    private static Object literalChild(Object node, String word) throws Exception {
        Method getChild = method(node, "getChild", 1);
        return getChild == null ? null : getChild.invoke(node, word);
    }

    /** Splits the typed line into the words already committed plus the one being typed. */
    private static List<String> words(String typed) {
        List<String> words = new ArrayList<String>();
        // Leading slashes are removed after trimming, so "//tp a" becomes "tp a".
        String text = typed == null ? "" : typed.trim().replaceAll("^/+", "");
        for (String word : text.split("\\s+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        // Trailing space means a fresh word has started: the last one is complete, not being typed.
        if (typed != null && (typed.isEmpty() || typed.endsWith(" "))) {
            words.add("");
        }
        return words;
    }

    private static String allCommands(Object dispatcher, Object root, Object source) throws Exception {
        Method smartUsage = method(dispatcher, "getSmartUsage", 2);
        if (smartUsage == null) {
            return null;
        }
        Object usages = smartUsage.invoke(dispatcher, root, source);
        if (!(usages instanceof Map)) {
            return null;
        }
        List<String> lines = new ArrayList<String>();
        for (Object usage : ((Map<?, ?>) usages).values()) {
            if (usage != null) {
                lines.add(String.valueOf(usage));
            }
        }
        return format(lines);
    }

    private static String oneCommand(Object dispatcher, Object root, Object source, String commandName) throws Exception {
        Method getChild = method(root, "getChild", 1);
        Method getAllUsage = method(dispatcher, "getAllUsage", 3);
        if (getChild == null || getAllUsage == null) {
            return null;
        }
        Object command = getChild.invoke(root, commandName);
        if (command == null) {
            // An unknown command produces "commands=0", not null.
            return format(new ArrayList<String>(), MAX_VARIANTS);
        }
        // TRUE is passed as the restricted flag, limiting the variants to what the source may use.
        Object usages = getAllUsage.invoke(dispatcher, command, source, Boolean.TRUE);
        List<String> lines = new ArrayList<String>();
        if (usages instanceof Object[]) {
            for (Object usage : (Object[]) usages) {
                if (usage == null) {
                    continue;
                }
                // getAllUsage omits the root name, so the variant is the part that follows the command.
                String variant = String.valueOf(usage).trim();
                lines.add(variant.isEmpty() ? commandName : commandName + " " + variant);
            }
        }
        if (lines.isEmpty()) {
            // When no variants are returned, the command name alone is listed.
            lines.add(commandName); // a command with no arguments still exists
        }
        return format(lines, MAX_VARIANTS);
    }

    /** Formats usage lines as wire-format text, dropping blanks and duplicates and bounding the size. */
    public static String format(Collection<String> usages) {
        return format(usages, MAX_COMMANDS);
    }

    public static String format(Collection<String> usages, int limit) {
        // Insertion order is kept and repeated lines keep their first position.
        Set<String> unique = new LinkedHashSet<String>();
        for (String usage : usages == null ? new ArrayList<String>() : usages) {
            String line = clean(usage);
            if (line != null) {
                unique.add(line);
            }
            // The check follows the add, so duplicates do not count toward the limit. A limit of 0
            // or less still emits the first usable line.
            if (unique.size() >= limit) {
                break;
            }
        }
        // The count matches the lines emitted, for example "commands=2\ncmd=a\ncmd=b".
        StringBuilder text = new StringBuilder(COUNT_KEY).append(unique.size());
        for (String line : unique) {
            text.append('\n').append(COMMAND_KEY).append(line);
        }
        return text.toString();
    }

    /** Strips the leading slash, collapses newlines, and bounds length; null when nothing usable remains. */
    private static String clean(String usage) {
        if (usage == null) {
            return null;
        }
        // Line breaks become spaces so one usage can never span two wire lines.
        String line = usage.replace('\n', ' ').replace('\r', ' ').trim();
        // Repeated slashes, even with spaces between them, are all removed: "/ /tp" becomes "tp".
        while (line.startsWith("/")) {
            line = line.substring(1).trim();
        }
        if (line.isEmpty()) {
            return null;
        }
        // After cutting at MAX_LINE the text is trimmed again, so a cut line can be shorter than
        // 300.
        return line.length() <= MAX_LINE ? line : line.substring(0, MAX_LINE).trim();
    }

    private static Object invoke(Object target, String name, int arity) throws Exception {
        Method method = method(target, name, arity);
        // The method is called without arguments, so this is only meant for arity 0.
        return method == null ? null : method.invoke(target);
    }

    private static Method method(Object target, String name, int arity) {
        // The first public method with this name and argument count wins. getMethods returns
        // methods in no particular order, so same-arity overloads are ambiguous.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getMethods()) {
                if (!method.getName().equals(name) || method.getParameterTypes().length != arity) {
                    continue;
                }
                // Needed to call public methods declared on classes that are not themselves
                // public.
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }
}
