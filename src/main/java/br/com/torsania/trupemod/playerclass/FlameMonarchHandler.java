package br.com.torsania.trupemod.playerclass;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/** While chamas is active, the player's hits set the target on fire. */
public final class FlameMonarchHandler {
    /** Default: seconds the target burns. */
    static final float BURN_SECONDS = 5.0F;

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        if (event.getSource().getEntity() instanceof Player player && player != event.getEntity()
                && ClassPowerHandler.isActive(player, ClassPowerRegistry.FLAME)) {
            event.getEntity().igniteForSeconds(BURN_SECONDS);
        }
    }
}
