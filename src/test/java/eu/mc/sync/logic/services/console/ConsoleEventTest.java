/*
 * Checks how ConsoleEvent reads a log4j event for the live console: its text, level name and time,
 * and whether its level is shown.
 */
package eu.mc.sync.logic.services.console;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A log4j event read for the live console. */
class ConsoleEventTest {

    @Test
    void eventIsReadAsOnePlainLineWithItsException() throws Exception {
        LogEvent event = Log4jLogEvent.newBuilder().setLevel(Level.WARN).setTimeMillis(42L)
                .setMessage(new SimpleMessage("\u00a7cHot \u001b[1;31mred\u001b[0m\r\nline"))
                .setThrown(new IllegalStateException("\u00a7eboom")).build();
        // The § codes and escape sequences are removed and the CRLF becomes a space. The exception
        // follows an em dash as class and message, with its message stripped the same way.
        assertEquals("Hot red line \u2014 java.lang.IllegalStateException: boom", ConsoleEvent.text(event));
        assertEquals("WARN", ConsoleEvent.levelName(event));
        assertEquals(42L, ConsoleEvent.timeMillis(event));
        assertTrue(ConsoleEvent.belongsOnTheConsole(ConsoleEvent.intLevel(event)));
        assertFalse(ConsoleEvent.belongsOnTheConsole(Level.DEBUG.intLevel()));
        // Anything that is not a log event reads as INFO.
        assertEquals(ConsoleEvent.INFO, ConsoleEvent.intLevel(new Object()));
    }
}
