// Stand-in for the host (Minecraft): factory of the common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * These msgIds differ from the game's, which gives "player" and "mob".
     */
    public DamageSource playerAttack(Player player) { return new DamageSource("player_attack", player, player); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob_attack", mob, mob); }

    public DamageSource arrow(Entity arrow, Entity owner) { return new DamageSource("arrow", arrow, owner); }
}
