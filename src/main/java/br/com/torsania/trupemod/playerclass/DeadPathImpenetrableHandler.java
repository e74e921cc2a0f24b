/*
 * Cancels every incoming damage event aimed at a player while ClassPowerHandler reports
 * impenetravel active. Other entities are not affected.
 */
package br.com.torsania.trupemod.playerclass;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** While impenetravel is active, all incoming damage is cancelled. */
public final class DeadPathImpenetrableHandler {
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof Player player
                && ClassPowerHandler.isActive(player, ClassPowerRegistry.IMPENETRABLE)) {
            // The source is not checked, so hits of every kind are blocked while the power lasts.
            event.setCanceled(true);
        }
    }
}
