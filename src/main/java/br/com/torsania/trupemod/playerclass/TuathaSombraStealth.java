package br.com.torsania.trupemod.playerclass;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The sombra power: while it is active the player's visibility is zero (see LivingEntitySombraMixin).
 */
public final class TuathaSombraStealth {
    private TuathaSombraStealth() {
    }

    public static boolean hasActiveSombraEffect(LivingEntity entity) {
        return entity instanceof Player player && ClassPowerHandler.isActive(player, ClassPowerRegistry.SOMBRA);
    }
}
