/*
 * After damage has landed, checks whether the attacker is a player other than the victim with
 * lamina necrotica active. If so, the victim gets wither, and the player is credited as the
 * effect's source.
 */
package br.com.torsania.trupemod.playerclass;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/** While lamina necrotica is active, the player's hits wither the target. */
public final class DeadPathNecroticBladeHandler {
    /** Defaults: wither duration (ticks) and amplifier. */
    static final int WITHER_TICKS = 100;
    /**
     * Amplifier 1 is the second effect level, and 100 ticks is 5 seconds.
     */
    static final int WITHER_AMPLIFIER = 1;

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        // The identity check leaves out self-inflicted damage, so the player never withers itself.
        if (event.getSource().getEntity() instanceof Player player && player != event.getEntity()
                && ClassPowerHandler.isActive(player, ClassPowerRegistry.NECROTIC_BLADE)) {
            event.getEntity().addEffect(new MobEffectInstance(MobEffects.WITHER, WITHER_TICKS, WITHER_AMPLIFIER), player);
        }
    }
}
