package br.com.torsania.trupemod.moderation;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.storage.GameSqliteStore;
import br.com.torsania.trupemod.storage.TrupeServerPaths;

import java.sql.SQLException;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Bans are a ban reason in the game database; a banned player is disconnected on join. */
public final class ModerationService {
    public static void checkBanOnJoin(ServerPlayer player) {
        String reason = banReason(player.getUUID());
        if (reason != null) {
            disconnect(player, reason);
        }
    }

    /** Null when not banned (or the database is unreadable). */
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
