/*
 * Sends short notifications to one player, either as action-bar text or as chat text that opens a
 * URL in the browser when clicked. Each method does nothing, or returns an empty component, when a
 * required argument is null or blank.
 */
package br.com.torsania.trupemod;

import java.net.URI;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * Helpers para notificar jogadores (action bar e links clicáveis no chat).
 */
public final class TrupeNotify {

    private TrupeNotify() {
    }

    public static void actionBar(ServerPlayer player, String message) {
        // Null players and null or blank messages are ignored.
        if (player == null || message == null || message.isBlank()) {
            return;
        }
        player.connection.send(new ClientboundSetActionBarTextPacket(Component.literal(message)));
    }

    /**
     * Linha clicável que abre o navegador.
     */
    public static void sendOpenUrl(ServerPlayer player, String label, String url, ChatFormatting color) {
        if (player == null || label == null || label.isBlank() || url == null || url.isBlank()) {
            return;
        }
        // Builds a dark gray "[Trupe] " prefix followed by the underlined label, whose colour
        // falls back to gold when color is null.
        MutableComponent message = Component.empty();
        message.append(Component.literal("[Trupe] ").withStyle(ChatFormatting.DARK_GRAY));
        // URI.create throws IllegalArgumentException for a malformed url, and that exception
        // reaches the caller.
        message.append(Component.literal(label).withStyle(Style.EMPTY
                .withColor(color != null ? color : ChatFormatting.GOLD)
                .withUnderlined(true)
                .withClickEvent(new ClickEvent.OpenUrl(URI.create(url)))));
        player.sendSystemMessage(message);
    }

    /** Componente com colchetes e click OpenUrl (ex.: [Painel]). */
    public static MutableComponent openUrlButton(String label, String url, ChatFormatting color) {
        // Returns an empty component instead of null, so callers can append the result without
        // checking it.
        if (label == null || label.isBlank() || url == null || url.isBlank()) {
            return Component.empty();
        }
        // The label is trimmed before the brackets are added, so "  Painel " becomes "[Painel]"; a
        // null color falls back to green, and hovering shows a gray hint.
        return Component.literal("[" + label.trim() + "]").withStyle(Style.EMPTY
                .withColor(color != null ? color : ChatFormatting.GREEN)
                .withBold(true)
                .withClickEvent(new ClickEvent.OpenUrl(URI.create(url)))
                .withHoverEvent(new HoverEvent.ShowText(
                        Component.literal("Clique para abrir no navegador").withStyle(ChatFormatting.GRAY))));
    }
}
