/*
 * Cancels block break and block place events while the acting player is phasing according to
 * DeadPathIntangiblePhasing, and shows REFUSED in the action bar. A place event is checked only
 * when the placing entity is a player.
 */
package br.com.torsania.trupemod.playerclass;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** A phasing player may not place or break blocks (it could duplicate items). */
public final class DeadPathBlockDuplicateHandler {
    private static final String REFUSED = "Voce nao pode colocar ou quebrar blocos enquanto esta intangivel.";

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (DeadPathIntangiblePhasing.shouldPhase(event.getPlayer())) {
            event.setCanceled(true);
            // Passing true shows the text as the action-bar overlay instead of a chat line.
            event.getPlayer().displayClientMessage(Component.literal(REFUSED), true);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // The placing entity need not be a player and may be null; instanceof is false in both
        // cases, so the event goes through.
        if (event.getEntity() instanceof Player player && DeadPathIntangiblePhasing.shouldPhase(player)) {
            event.setCanceled(true);
            player.displayClientMessage(Component.literal(REFUSED), true);
        }
    }
}
