/*
 * On each player login, when an API token is configured, reports the login to the site from a
 * virtual thread. It stores the donor flag from the reply and, when the site holds a ban reason
 * that the game database lacks, stores that ban too. Back on the server thread, it looks the
 * player up again by UUID. It then either disconnects them for the new ban or runs the donor join
 * hook.
 */
package br.com.torsania.trupemod.moderation;

import br.com.torsania.trupemod.TrupeConfig;
import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.api.TrupeApiClient;
import br.com.torsania.trupemod.storage.GameSqliteStore;
import br.com.torsania.trupemod.storage.TrupeServerPaths;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.sql.SQLException;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Reports each login to the site; a ban only the site knows is stored and applied at once. */
public final class ModerationLoginHandler {

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        String token = TrupeConfig.API_TOKEN.get();
        if (!(event.getEntity() instanceof ServerPlayer player) || token == null || token.isBlank()) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        UUID uuid = player.getUUID();
        String name = player.getGameProfile().name();
        Thread.startVirtualThread(() -> {
            TrupeApiClient.Reply reply = TrupeApiClient.forServer(server, token).reportLogin(uuid, name);
            if (!reply.ok()) {
                TrupeMod.LOGGER.warn("Moderacao: login de {} nao registrado no site: {}", name, reply.error());
                return;
            }
            JsonObject body = reply.body();
            String reason = body.has("banReason") ? body.get("banReason").getAsString().trim() : "";
            // ban is true only for a non-blank site reason while the local database shows no ban.
            // An existing local ban is therefore neither overwritten nor acted on here.
            boolean ban = !reason.isEmpty() && ModerationService.banReason(uuid) == null;
            try {
                // The donor flag is written before the ban. A database error skips the remaining
                // writes, but ban keeps its value, so the disconnect below still happens.
                GameSqliteStore.setDonor(TrupeServerPaths.gameDatabasePath(), uuid, name, body.get("donor").getAsBoolean());
                if (ban) {
                    GameSqliteStore.setBanReason(TrupeServerPaths.gameDatabasePath(), uuid, name, reason);
                }
            } catch (SQLException | IOException error) {
                TrupeMod.LOGGER.error("Moderacao: falha ao gravar dados vindos do site.", error);
            }
            server.execute(() -> {
                // Looked up again because the player may have logged out while the site call ran.
                ServerPlayer online = server.getPlayerList().getPlayer(uuid);
                if (online != null) {
                    if (ban) {
                        ModerationService.disconnect(online, reason);
                    } else if (TrupeMod.getDoadorPlayerService() != null) {
                        TrupeMod.getDoadorPlayerService().onPlayerJoin(online);
                    }
                }
            });
        });
    }
}
