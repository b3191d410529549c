package eu.mc.sync.platform;

import eu.mc.sync.logic.services.command.WhitelistFile;
import eu.mc.sync.logic.services.flowcommand.FlowCommandInfo;
import eu.mc.sync.logic.services.player.DiscordChatMutes;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What the core needs from the platform it runs on: logging, settings and server access.
 *
 * Every platform module supplies an implementation.
 */
public interface PlatformAdapter {

    /** The MC-Sync backend's base address. */
    String getApiUrl();

    /** The current API token. */
    String getApiToken();

    void logInfo(String message);

    /** Warning or error worth surfacing. */
    void logSevere(String message);

    /** Broadcast a chat message to every online player. */
    void broadcast(String message);

    /** Dev mode flag. */
    boolean getDevMode();

    /** How an update is applied; {@code install} by default. */
    default String getUpdateMode() {
        return "install";
    }

    /** How console commands may be run; {@code whitelist} by default. */
    default String getCommandMode() {
        return "whitelist";
    }

    /** The allow-list for the {@link #getCommandMode() whitelist} mode; empty by default. */
    default String getAllowedCommands() {
        return "";
    }

    /** Debug-level diagnostic, logged only in dev mode. */
    default void logDebug(String message) {
        // The dev mode flag is checked on every call, so a change takes effect at the next
        // message.
        if (getDevMode()) logInfo(message);
    }

    /** The HTTP forwarding mode; {@code off} by default. */
    default String getHttpMode() {
        return "off";
    }

    /** Placeholder values of one player; empty by default. */
    default Map<String, String> playerContext(String player) {
        return Collections.emptyMap();
    }

    /** The hosts allowed for HTTP forwarding; empty by default. */
    default String getAllowedHttpHosts() {
        return "";
    }

    /**
     * Register the MC-Sync commands - or replace the set an earlier call registered. An empty
     * list removes them all.
     *
     * <p>Returns whether the platform accepted them; platforms without support return false.
     */
    default boolean registerFlowCommands(List<FlowCommandInfo> commands) {
        // Returning false makes FlowCommandService store the list anyway and skip it until the
        // list changes.
        return false;
    }

    /** Whether this host serves the live console; true by default. */
    default boolean isLiveConsoleEnabled() {
        return true;
    }

    /** The command catalogue for the live console, or null when this host has none to give. */
    default String commandCatalogue(String only) {
        // Null means no catalogue. This is distinct from an empty string.
        return null;
    }

    /** Registered continuations of a typed command, or null when this host cannot list them. */
    default String commandContinuations(String typed) {
        // Null means the host cannot list continuations. This is distinct from an empty result.
        return null;
    }

    /** Run a console command and report what came of it; unsupported by default. */
    default CommandOutcome executeConsoleCommand(String command) {
        return CommandOutcome.unsupported();
    }

    /** Where this host keeps its Discord chat mutes; in memory by default. */
    default DiscordChatMutes.Store muteStore() {
        // Every call returns the same static instance.
        return DiscordChatMutes.IN_MEMORY;
    }

    /** The server's online players; empty by default. */
    default List<String> onlinePlayers() {
        return Collections.emptyList();
    }

    /** The whitelisted players, read from {@code whitelist.json} by default. */
    default List<String> whitelistedPlayers() {
        // The relative path resolves against the process's working directory.
        return WhitelistFile.read(new File("whitelist.json"));
    }

    /** The player statistics; empty by default. */
    default String playerStatistics() {
        return "";
    }

    /** The server status; empty by default. */
    default String serverStatus() {
        return "";
    }

    /** The server icon; empty by default. */
    default String serverIcon() {
        return "";
    }

}
