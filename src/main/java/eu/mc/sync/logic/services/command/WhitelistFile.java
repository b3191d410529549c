package eu.mc.sync.logic.services.command;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The player names in Minecraft's {@code whitelist.json}: a JSON array of objects with {@code uuid} and {@code name}.
 */
public final class WhitelistFile {

    /** One entry of the file; its {@code uuid} is not needed. */
    private static final class Entry {
        String name;
    }

    private WhitelistFile() {
    }

    /** The names in the file; a missing or unreadable file reads as no names. */
    public static List<String> read(File file) {
        List<String> names = new ArrayList<String>();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Entry[] entries = new Gson().fromJson(reader, Entry[].class);
            for (Entry entry : entries == null ? new Entry[0] : entries) {
                if (entry != null && entry.name != null) {
                    names.add(entry.name);
                }
            }
        } catch (IOException | JsonParseException e) {
            // missing or unreadable: no names
        }
        return names;
    }
}
