package eu.mc.sync.logic.services.status;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The server status as {@code key=value} lines, in the manner of the command catalogue's wire format, and the
 * server icon.
 *
 * <pre>
 * motd=A Minecraft Server
 * version=1.16.5
 * players=2
 * maxPlayers=20
 * names=Alex,Steve
 * </pre>
 */
public final class ServerReport {

    private String motd = "";
    private String version = "";
    private int players;
    private int maxPlayers;
    private List<String> names = new ArrayList<String>();

    private ServerReport() {
    }

    public static ServerReport builder() {
        return new ServerReport();
    }

    public ServerReport motd(String motd) {
        this.motd = motd;
        return this;
    }

    public ServerReport version(String version) {
        this.version = version;
        return this;
    }

    public ServerReport players(int players) {
        this.players = players;
        return this;
    }

    public ServerReport maxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
        return this;
    }

    public ServerReport names(List<String> names) {
        this.names = names;
        return this;
    }

    /** The report's lines; a value's own line breaks become spaces, so each stays on its line. */
    public String build() {
        StringBuilder joined = new StringBuilder();
        for (String name : names) {
            joined.append(joined.length() == 0 ? "" : ",").append(name);
        }
        return "motd=" + oneLine(motd) + "\nversion=" + oneLine(version) + "\nplayers=" + players
                + "\nmaxPlayers=" + maxPlayers + "\nnames=" + joined;
    }

    private static String oneLine(String value) {
        return value == null ? "" : value.replace('\r', ' ').replace('\n', ' ');
    }

    /** The PNG as Base64 text; empty when there is no file or it can't be read. */
    public static String iconFromFile(File file) {
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return "";
        }
    }
}
