/*
 * Registers two game-master commands that share setBan: /banir with a reason bans, and /desbanir
 * passes an empty reason, which lifts the ban. setBan finds the target among online players, or
 * else in the game database by name, and writes the reason there. It then reports to the site on a
 * virtual thread, kicks an online target when banning, and sends the result broadcast to
 * operators. Site reporting runs only with a configured API token and only after the database
 * write, so a site refusal leaves the local ban in place and only shows an error.
 */
package br.com.torsania.trupemod.moderation;

import br.com.torsania.trupemod.TrupeConfig;
import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.api.TrupeApiClient;
import br.com.torsania.trupemod.storage.GameSqliteStore;
import br.com.torsania.trupemod.storage.TrupeServerPaths;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** /banir and /desbanir: the reason goes to the game database and the site; an online target is kicked. */
public final class ModerationCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The reason takes the rest of the command line and is trimmed before setBan sees it.
        dispatcher.register(Commands.literal("banir")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("jogador", StringArgumentType.word())
                        .then(Commands.argument("motivo", StringArgumentType.greedyString())
                                .executes(ctx -> setBan(ctx.getSource(), StringArgumentType.getString(ctx, "jogador"),
                                        StringArgumentType.getString(ctx, "motivo").trim())))));
        dispatcher.register(Commands.literal("desbanir")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("jogador", StringArgumentType.word())
                        .executes(ctx -> setBan(ctx.getSource(), StringArgumentType.getString(ctx, "jogador"), ""))));
    }

    /** A blank reason lifts the ban. */
    private static int setBan(CommandSourceStack source, String name, String reason) {
        MinecraftServer server = source.getServer();
        Path db = TrupeServerPaths.gameDatabasePath();
        // Whether the name matches an online player decides the lookup: an online player's row is
        // read by UUID, anyone else's by stored name.
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        UUID uuid;
        String realName;
        try {
            GameSqliteStore.PlayerRow row = online != null
                    ? GameSqliteStore.loadPlayer(db, online.getUUID()) : GameSqliteStore.findPlayerByName(db, name);
            // An online player without a database row can still be banned. "Unknown" means offline
            // and also absent from the database.
            if (online == null && row == null) {
                return fail(source, "Jogador desconhecido: " + name);
            }
            // Unbanning needs a row that is currently banned. A blank reason stops here otherwise,
            // before any write.
            if (reason.isBlank() && (row == null || !row.banned())) {
                return fail(source, name + " nao esta banido.");
            }
            // The UUID and name come from the session for an online player and from the row
            // otherwise, never from the typed argument.
            uuid = online != null ? online.getUUID() : row.uuid();
            realName = online != null ? online.getGameProfile().name() : row.name();
            GameSqliteStore.setBanReason(db, uuid, realName, reason);
        } catch (SQLException | IOException error) {
            TrupeMod.LOGGER.error("Moderacao: falha ao gravar banimento de {}.", name, error);
            return fail(source, "Falha ao gravar no banco do jogo.");
        }
        // Reached only after a successful database write. The kick happens for a ban only, and
        // after the site report has been started.
        reportToSite(server, source, uuid, realName, reason);
        if (online != null && !reason.isBlank()) {
            ModerationService.disconnect(online, reason);
        }
        source.sendSuccess(() -> Component.literal(reason.isBlank()
                ? realName + " foi desbanido." : realName + " foi banido. Motivo: " + reason), true);
        return 1;
    }

    /** So the ban survives the next snapshot; a refusal is shown to the staff member. */
    private static void reportToSite(MinecraftServer server, CommandSourceStack source, UUID uuid, String name, String reason) {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return;
        }
        // The blocking site call runs off the server thread. A refusal is posted back through
        // server.execute so the failure message is sent from the server thread.
        Thread.startVirtualThread(() -> {
            TrupeApiClient.Reply reply = TrupeApiClient.forServer(server, token).reportBan(uuid, name, reason);
            if (!reply.ok()) {
                server.execute(() -> fail(source, "Site nao registrou o banimento: " + reply.error()));
            }
        });
    }

    private static int fail(CommandSourceStack source, String message) {
        source.sendFailure(Component.literal(message));
        return 0;
    }
}
