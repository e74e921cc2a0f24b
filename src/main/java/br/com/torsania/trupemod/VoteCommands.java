/*
 * Registers /votar, which requires a player source and sends that player three things. These are a
 * clickable vote link built from the configured API base, a gray line about the vote reward and an
 * action-bar hint.
 */
package br.com.torsania.trupemod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Comando /votar: envia ao jogador o link da página de votação no site. */
public final class VoteCommands {
    private VoteCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("votar")
                .executes(ctx -> openVotePage(ctx.getSource())));
    }

    private static String voteUrl() {
        // Uses a fixed fallback address when API_URL is null or blank.
        String base = TrupeConfig.API_URL.get();
        if (base == null || base.isBlank()) {
            return "https://www.community-portal.example/votar";
        }
        // Strips at most one trailing slash before appending the path, so a base "portal/" gives
        // "portal/votar" and not "portal//votar".
        String trimmed = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return trimmed + "/votar";
    }

    private static int openVotePage(CommandSourceStack source) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, such as the console, and
        // Brigadier reports that error to the sender.
        ServerPlayer player = source.getPlayerOrException();
        TrupeNotify.sendOpenUrl(player, "Clique aqui para votar no site", voteUrl(), ChatFormatting.GOLD);
        player.sendSystemMessage(Component.literal("[Trupe] Vote no servidor e ganhe 10 moedas a cada 12 horas.")
                .withStyle(ChatFormatting.GRAY));
        TrupeNotify.actionBar(player, "Abra o link no chat para votar e receber moedas!");
        // Returns 1 as the command's success count.
        return 1;
    }
}
