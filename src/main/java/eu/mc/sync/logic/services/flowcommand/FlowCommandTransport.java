package eu.mc.sync.logic.services.flowcommand;

import java.util.List;

/**
 * Where the configured command list is obtained from.
 */
public interface FlowCommandTransport {

    /**
     * Fetch the currently configured commands. An empty list means none; null means nothing
     * to apply this time. A runtime exception is logged and the fetch is retried at the next
     * interval.
     */
    List<FlowCommandInfo> fetchCommands();
}
