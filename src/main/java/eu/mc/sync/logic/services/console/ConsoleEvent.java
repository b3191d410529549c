package eu.mc.sync.logic.services.console;

/** Reads one logging event by reflection, so this class needs no logging library at compile time; anything it
 *  cannot read falls back to a harmless default.
 */
final class ConsoleEvent {
    /** The level value of info; higher values are more verbose. */
    static final int INFO = 400;

    private static final char ESCAPE = '\u001B';
    private static final char SECTION = '\u00A7';

    private ConsoleEvent() {
    }

    /** Whether an event of this level is shown on the live console: info and anything more severe. */
    static boolean belongsOnTheConsole(int intLevel) {
        // A lower value is more severe, so 400 passes and 500 does not.
        return intLevel <= INFO;
    }

    /**
     * Reads the level's intLevel by reflection. A missing level, a non-Integer result or any
     * failure counts as INFO, so an unreadable event still passes belongsOnTheConsole.
     */
    static int intLevel(Object logEvent) {
        try {
            Object level = logEvent.getClass().getMethod("getLevel").invoke(logEvent);
            if (level == null) {
                return INFO;
            }
            Object intLevel = level.getClass().getMethod("intLevel").invoke(level);
            return intLevel instanceof Integer ? (Integer) intLevel : INFO;
        } catch (Throwable ignored) {
            return INFO;
        }
    }

    static String levelName(Object logEvent) {
        try {
            Object level = logEvent.getClass().getMethod("getLevel").invoke(logEvent);
            return level == null ? "INFO" : level.toString();
        } catch (Throwable ignored) {
            return "INFO";
        }
    }

    /**
     * Falls back to the current time, so an unreadable event is stamped when it is read, not left
     * at zero.
     */
    static long timeMillis(Object logEvent) {
        try {
            Object time = logEvent.getClass().getMethod("getTimeMillis").invoke(logEvent);
            return time instanceof Long ? (Long) time : System.currentTimeMillis();
        } catch (Throwable ignored) {
            return System.currentTimeMillis();
        }
    }

    /** The event as a single plain line, any thrown exception folded in. Colour codes are stripped. */
    static String text(Object logEvent) throws Exception {
        Object message = logEvent.getClass().getMethod("getMessage").invoke(logEvent);
        Object formatted = message == null ? null : message.getClass().getMethod("getFormattedMessage").invoke(message);
        StringBuilder line = new StringBuilder();
        if (formatted != null) {
            line.append(strip(formatted.toString()));
        }
        Object thrown = logEvent.getClass().getMethod("getThrown").invoke(logEvent);
        if (thrown instanceof Throwable) {
            Throwable throwable = (Throwable) thrown;
            if (line.length() > 0) {
                line.append(" — ");
            }
            line.append(throwable.getClass().getName());
            if (throwable.getMessage() != null) {
                line.append(": ").append(strip(throwable.getMessage()));
            }
        }
        return line.toString().trim();
    }

    /** Strips ANSI escapes (ESC[...X), Minecraft colour codes (§X) and carriage returns, and flattens
     *  newlines into spaces. */
    static String strip(String raw) {
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        StringBuilder cleaned = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); ++i) {
            char current = raw.charAt(i);
            if (current == ESCAPE && i + 1 < raw.length() && raw.charAt(i + 1) == '[') {
                i++;
                while (i + 1 < raw.length() && !Character.isLetter(raw.charAt(i + 1))) {
                    i++;
                }
                // Skips the final letter. If no letter follows, i runs past the end and the loop
                // stops.
                i++;
            } else if (current == SECTION && i + 1 < raw.length()) {
                i++;
            } else if (current != '\r') {
                cleaned.append(current == '\n' ? ' ' : current);
            }
        }
        return cleaned.toString().trim();
    }
}
