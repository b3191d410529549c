package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for Forge's FMLPaths: the folders of the game. The game folder is the working folder, or the system
 * property {@code fml.gameDir} when it is set.
 */
public enum FMLPaths {
    CONFIGDIR("config");

    private final String folder;

    FMLPaths(String folder) {
        this.folder = folder;
    }

    /** The folder, made when it is missing. */
    public Path get() {
        // Rebuilt from the property on each call; Forge fixes the path at load.
        Path path = Paths.get(System.getProperty("fml.gameDir", ".")).resolve(folder);
        try {
            return Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
