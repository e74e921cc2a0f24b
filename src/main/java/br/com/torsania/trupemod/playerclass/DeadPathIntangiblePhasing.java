package br.com.torsania.trupemod.playerclass;

import net.minecraft.world.entity.player.Player;

/**
 * The check the phasing mixins make on every move; the same answer on both sides, since the client
 * learns the active powers from the synced profile.
 */
public final class DeadPathIntangiblePhasing {
    private DeadPathIntangiblePhasing() {
    }

    public static boolean shouldPhase(Player player) {
        return ClassPowerHandler.isActive(player, ClassPowerRegistry.INTANGIBLE);
    }
}
