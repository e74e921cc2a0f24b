package br.com.torsania.trupemod.playerclass;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** While sombra is active the player's visibility is zero (LivingEntitySombraMixin). */
public final class TuathaSombraStealth {
    public static boolean hasActiveSombraEffect(LivingEntity entity) {
        return entity instanceof Player player && ClassPowerHandler.isActive(player, ClassPowerRegistry.SOMBRA);
    }
}
