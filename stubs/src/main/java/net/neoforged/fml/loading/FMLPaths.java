// Stand-in for the host (NeoForge): the game folder and its config folder (set by the launcher).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");
    private static volatile Path root = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }
    public Path get() { return relative.isEmpty() ? root : root.resolve(relative); }

    /** Host: sets the game folder. */
    public static void loadAbsolutePaths(Path gameDir) { root = gameDir.toAbsolutePath().normalize(); }
}
