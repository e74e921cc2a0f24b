/*
 * Resolves Trupe's data paths under the game directory's config/trupemod folder and prepares that
 * folder at server start. Every path is rebuilt from FMLPaths.GAMEDIR on each call, absolute and
 * normalized. ensureServerLayout creates the directories and writes a marker file holding the
 * absolute database path followed by a line separator. I/O failures are logged instead of thrown.
 */
package br.com.torsania.trupemod.storage;

import br.com.torsania.trupemod.TrupeMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Caminhos dos dados persistentes do Trupe Mod no servidor, dentro de config/trupemod.
 */
public final class TrupeServerPaths {

    public static final String CONFIG_DIR_NAME = "config";
    public static final String DB_DIR_NAME = "trupemod";
    public static final String DB_FILE_NAME = "trupe-game.sqlite";
    public static final String DB_MARKER_FILE = "game-db.path";

    private TrupeServerPaths() {
    }

    public static Path serverRoot() {
        return FMLPaths.GAMEDIR.get().toAbsolutePath().normalize();
    }

    public static Path trupeDir() {
        // A game directory of /srv/mc gives /srv/mc/config/trupemod, and the database sits at
        // /srv/mc/config/trupemod/trupe-game.sqlite.
        return serverRoot().resolve(CONFIG_DIR_NAME).resolve(DB_DIR_NAME);
    }

    public static Path gameDatabasePath() {
        return trupeDir().resolve(DB_FILE_NAME);
    }

    public static void ensureServerLayout(MinecraftServer server) {
        try {
            Path trupeDir = trupeDir();
            Files.createDirectories(trupeDir);
            Path dbPath = gameDatabasePath();
            // Overwrites the marker on each call, so it always holds the current database path.
            Files.writeString(
                    trupeDir.resolve(DB_MARKER_FILE),
                    dbPath.toAbsolutePath().normalize() + System.lineSeparator(),
                    StandardCharsets.UTF_8
            );
            TrupeMod.LOGGER.info("Dados Trupe (SQLite): {}", dbPath.toAbsolutePath());
        } catch (IOException error) {
            TrupeMod.LOGGER.error("Falha ao preparar config/trupemod no servidor.", error);
        }
    }
}
