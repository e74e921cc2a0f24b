/*
 * Keeps the tab list in step with the combat stats. Each listed name becomes the profile name plus
 * a gray "[kills A/deaths M]" tag. Each viewer gets a header with the online count and a footer
 * with their own kills and deaths. The rename listener only works while start has registered this
 * object on the event bus, and stop removes it. Joins and leaves refresh every player, while
 * refresh updates one player after a kill or death.
 */
package br.com.torsania.trupemod.tablist;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Tab list: online count, the viewer's kills and deaths, and each name with its kills and deaths. */
public final class TabListService {
    private final MinecraftServer server;

    public TabListService(MinecraftServer server) {
        this.server = server;
    }

    public void start() {
        NeoForge.EVENT_BUS.register(this);
        // Covers players who were online before the service started.
        refreshAll(null);
    }

    public void stop() {
        NeoForge.EVENT_BUS.unregister(this);
    }

    public void onPlayerJoin(ServerPlayer player) {
        refreshAll(null);
    }

    /** The leaving player is still listed while the logout event runs, so it is left out here. */
    public void onPlayerLeave(ServerPlayer player) {
        refreshAll(player);
    }

    public void refresh(ServerPlayer player) {
        player.refreshTabListName();
        // No one is leaving here, so the full player count is shown.
        sendHeaderFooter(player, onlineCount(null));
    }

    @SubscribeEvent
    public void onTabListName(PlayerEvent.TabListNameFormat event) {
        UUID id = event.getEntity().getUUID();
        // Built from the game profile name, so this tag replaces any other display name. Example:
        // one kill and no deaths gives "Dani [1A/0M]".
        event.setDisplayName(Component.literal(event.getEntity().getGameProfile().name())
                .append(Component.literal(" [" + PlayerCombatStatsHandler.kills(id) + "A/"
                        + PlayerCombatStatsHandler.deaths(id) + "M]").withStyle(ChatFormatting.GRAY)));
    }

    private void refreshAll(ServerPlayer leaving) {
        // Counted once before the loop, with the leaving player already taken off.
        int online = onlineCount(leaving);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The leaving player gets no update.
            if (player != leaving) {
                player.refreshTabListName();
                sendHeaderFooter(player, online);
            }
        }
    }

    private int onlineCount(ServerPlayer leaving) {
        int count = server.getPlayerList().getPlayerCount();
        // Example: three players listed while one logs out gives 2.
        return leaving != null ? count - 1 : count;
    }

    private static void sendHeaderFooter(ServerPlayer player, int online) {
        Component header = Component.empty()
                .append(Component.literal("Trupe Academy").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .append(Component.literal("\nJogadores online: " + online).withStyle(ChatFormatting.GRAY));
        Component footer = Component.literal("Abates: " + PlayerCombatStatsHandler.kills(player.getUUID())
                + "  Mortes: " + PlayerCombatStatsHandler.deaths(player.getUUID())).withStyle(ChatFormatting.YELLOW);
        player.connection.send(new ClientboundTabListPacket(header, footer));
    }
}
