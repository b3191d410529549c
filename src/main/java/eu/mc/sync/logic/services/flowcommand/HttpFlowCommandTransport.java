package eu.mc.sync.logic.services.flowcommand;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the configured commands from the MC-Sync backend: {@code GET <api-url>/flow-commands} with the API token
 * as a bearer token, answered by a JSON array of commands ({@code name}, {@code help}, {@code args} with
 * {@code name}, {@code type}, {@code help}, {@code required}).
 */
public class HttpFlowCommandTransport implements FlowCommandTransport {

    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    private static final int READ_TIMEOUT_MILLIS = 10000;

    private final PlatformAdapter platform;

    public HttpFlowCommandTransport(PlatformAdapter platform) {
        this.platform = platform;
    }

    /** The commands; a status other than 200, or a connection that fails, is a runtime exception. */
    @Override
    public List<FlowCommandInfo> fetchCommands() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(platform.getApiUrl() + "/flow-commands").openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            connection.setRequestProperty("Authorization", "Bearer " + platform.getApiToken());
            try {
                if (connection.getResponseCode() != 200) {
                    throw new IllegalStateException("the backend answered " + connection.getResponseCode());
                }
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    return commands(JsonParser.parseReader(reader).getAsJsonArray());
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e.toString(), e);
        }
    }

    /** Each command built through the constructors, so that a field the backend leaves out gets its default. */
    private static List<FlowCommandInfo> commands(JsonArray array) {
        List<FlowCommandInfo> commands = new ArrayList<FlowCommandInfo>();
        for (JsonElement element : array) {
            JsonObject command = element.getAsJsonObject();
            List<FlowCommandInfo.Arg> args = new ArrayList<FlowCommandInfo.Arg>();
            if (command.has("args") && command.get("args").isJsonArray()) {
                for (JsonElement declared : command.getAsJsonArray("args")) {
                    JsonObject arg = declared.getAsJsonObject();
                    args.add(new FlowCommandInfo.Arg(text(arg, "name"), text(arg, "type"), text(arg, "help"),
                            Boolean.parseBoolean(text(arg, "required"))));
                }
            }
            commands.add(new FlowCommandInfo(text(command, "name"), text(command, "help"), args));
        }
        return commands;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
