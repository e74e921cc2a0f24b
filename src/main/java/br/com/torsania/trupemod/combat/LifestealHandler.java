/*
 * Runs after damage is applied and heals the living attacker by a share of the final damage. The
 * share is the attacker's lifesteal attribute, clamped by CombatSafety and capped at 1. For
 * example, 8 damage with lifesteal 0.25 heals 2.
 */
package br.com.torsania.trupemod.combat;

import br.com.torsania.trupemod.evolution.TrupeEvolutionAttributes;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/** Heals the attacker by its lifesteal share (0..1) of the damage dealt. */
public final class LifestealHandler {
    @SubscribeEvent
    public static void onDamageDealt(LivingDamageEvent.Post event) {
        // Skips non-living sources, the client side, self-damage and dead attackers.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker.level().isClientSide()
                || attacker == event.getEntity() || !attacker.isAlive()) {
            return;
        }
        AttributeInstance lifesteal = attacker.getAttribute(TrupeEvolutionAttributes.LIFESTEAL);
        if (lifesteal == null) {
            return;
        }
        // Values above 1 are cut to 1, so healing never exceeds the damage dealt. NaN or negative
        // values become 0 and heal nothing.
        double share = Math.min(1.0D, CombatSafety.sanitizeAttributeBonus(lifesteal.getValue()));
        float heal = CombatSafety.sanitizeDamage((float) (event.getNewDamage() * share));
        if (heal > 0.0F) {
            attacker.heal(heal);
        }
    }
}
