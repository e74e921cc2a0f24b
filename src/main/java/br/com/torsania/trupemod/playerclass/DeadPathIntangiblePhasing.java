package br.com.torsania.trupemod.playerclass;

import net.minecraft.world.entity.player.Player;

/** The phasing mixins' check; the client answers from the synced profile. */
public final class DeadPathIntangiblePhasing {
    public static boolean shouldPhase(Player player) {
        return ClassPowerHandler.isActive(player, ClassPowerRegistry.INTANGIBLE);
    }
}
