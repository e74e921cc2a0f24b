/*
 * Keeps an in-memory set of online donor UUIDs, filled from each player's row in the game
 * database. The set is filled on join, and at start for everyone already online. It is emptied on
 * leave and on stop, so isDonor answers from memory without touching the database.
 */
package br.com.torsania.trupemod.doador;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.storage.GameSqliteStore;
import br.com.torsania.trupemod.storage.TrupeServerPaths;

import java.sql.SQLException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Which online players are donors (the game database's donor flag). */
public final class DoadorPlayerService {
    private final MinecraftServer server;
    private final Set<UUID> donors = ConcurrentHashMap.newKeySet();

    public DoadorPlayerService(MinecraftServer server) {
        this.server = server;
    }

    public void start() {
        server.getPlayerList().getPlayers().forEach(this::onPlayerJoin);
    }

    public void stop() {
        donors.clear();
    }

    public void onPlayerJoin(ServerPlayer player) {
        try {
            GameSqliteStore.PlayerRow row = GameSqliteStore.loadPlayer(TrupeServerPaths.gameDatabasePath(), player.getUUID());
            // A missing row or a cleared donor flag removes the player, so a rejoin drops a
            // revoked donor status.
            if (row != null && row.donor()) {
                donors.add(player.getUUID());
            } else {
                donors.remove(player.getUUID());
            }
        } catch (SQLException error) {
            TrupeMod.LOGGER.error("Doadores: falha ao ler {}.", player.getGameProfile().name(), error);
        }
    }

    public void onPlayerLeave(ServerPlayer player) {
        donors.remove(player.getUUID());
    }

    public boolean isDonor(ServerPlayer player) {
        return donors.contains(player.getUUID());
    }
}
