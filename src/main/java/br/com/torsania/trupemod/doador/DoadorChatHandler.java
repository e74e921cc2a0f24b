/*
 * Rewrites each chat message from a player the donor service marks as donor, putting a gold bold
 * "[Doador] " before the original text. When no donor service is running, messages pass through
 * unchanged.
 */
package br.com.torsania.trupemod.doador;

import br.com.torsania.trupemod.TrupeMod;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

/** The donor prefix in front of donors' chat messages. */
public final class DoadorChatHandler {

    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        DoadorPlayerService donors = TrupeMod.getDoadorPlayerService();
        if (donors == null || !donors.isDonor(event.getPlayer())) {
            return;
        }
        event.setMessage(Component.empty()
                .append(Component.literal("[Doador] ").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .append(event.getMessage()));
    }
}
