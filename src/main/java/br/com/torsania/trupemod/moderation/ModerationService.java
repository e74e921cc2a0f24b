package br.com.torsania.trupemod.moderation;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.storage.GameSqliteStore;
import br.com.torsania.trupemod.storage.TrupeServerPaths;

import java.sql.SQLException;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Bans live in the game database as a ban reason; a player with one is disconnected on join.
 */
public final class ModerationService {
    private ModerationService() {
    }

    public static void checkBanOnJoin(ServerPlayer player) {
        String reason = banReason(player.getUUID());
        if (reason != null) {
            disconnect(player, reason);
        }
    }

    /** The stored ban reason, or null when the player is not banned (or the database is unreadable). */
    static String banReason(UUID uuid) {
        try {
            GameSqliteStore.PlayerRow row = GameSqliteStore.loadPlayer(TrupeServerPaths.gameDatabasePath(), uuid);
            return row != null && row.banned() ? row.banReason() : null;
        } catch (SQLException error) {
            TrupeMod.LOGGER.error("Moderacao: falha ao ler banimento de {}.", uuid, error);
            return null;
        }
    }

    static void disconnect(ServerPlayer player, String reason) {
        player.connection.disconnect(Component.literal("Voce esta banido deste servidor.\nMotivo: " + reason));
    }
}
