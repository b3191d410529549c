/*
 * Reads the mod's settings from a properties file layered over built-in defaults, so a key the
 * file leaves out falls back to its default instead of to null. loadOrCreate builds the only
 * instance, and the getters then read trimmed values from it. When the file is absent, the
 * defaults are written out, and the returned config uses the in-memory defaults.
 */
package eu.mc.sync.config;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Consumer;

/**
 * The settings in {@code mc-sync.properties}: loaded when the file is there, written with the defaults when not.
 */
public final class FileConfig {

    private static final Properties DEFAULTS = new Properties();

    static {
        DEFAULTS.setProperty("api-url", "http://localhost:8080");
        DEFAULTS.setProperty("api-token", "");
        DEFAULTS.setProperty("dev-mode", "false");
        DEFAULTS.setProperty("update-mode", "install");
        DEFAULTS.setProperty("command-mode", "whitelist");
        DEFAULTS.setProperty("allowed-commands", "");
        DEFAULTS.setProperty("http-mode", "off");
        DEFAULTS.setProperty("allowed-http-hosts", "");
        DEFAULTS.setProperty("live-console", "true");
    }

    private final Properties values;

    private FileConfig(Properties values) {
        this.values = values;
    }

    /**
     * Loads the file, or writes it with the defaults when it is missing. A file that can't be read or written
     * is reported through {@code onError}, and the defaults are used.
     */
    public static FileConfig loadOrCreate(Path path, Consumer<String> onError) {
        // new Properties(DEFAULTS) makes DEFAULTS the fallback table: getProperty looks there for
        // any key load did not set, so get never sees null for the nine keys defined above.
        Properties values = new Properties(DEFAULTS);
        try {
            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    values.load(reader);
                }
            } else {
                try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                    DEFAULTS.store(writer, "MC-Sync settings");
                }
            }
        } catch (IOException e) {
            onError.accept("Could not load " + path + ", using the defaults: " + e);
            // A fresh table drops any keys a partial load added before it failed, so an error
            // leaves exactly the defaults.
            values = new Properties(DEFAULTS);
        }
        return new FileConfig(values);
    }

    private String get(String key) {
        // load already strips leading spaces from a value but not trailing ones, so a line such as
        // "dev-mode=true  " only parses as true because of this trim.
        return values.getProperty(key).trim();
    }

    /** The MC-Sync backend's base address. */
    public String getApiUrl() {
        return get("api-url");
    }

    public String getApiToken() {
        return get("api-token");
    }

    public boolean isDevMode() {
        // parseBoolean gives true only for "true", in any letter case; any other text, such as yes
        // or 1, reads as false.
        return Boolean.parseBoolean(get("dev-mode"));
    }

    public String getUpdateMode() {
        return get("update-mode");
    }

    public String getCommandMode() {
        return get("command-mode");
    }

    public String getAllowedCommands() {
        return get("allowed-commands");
    }

    public String getHttpMode() {
        return get("http-mode");
    }

    public String getAllowedHttpHosts() {
        return get("allowed-http-hosts");
    }

    public boolean isLiveConsoleEnabled() {
        return Boolean.parseBoolean(get("live-console"));
    }
}
