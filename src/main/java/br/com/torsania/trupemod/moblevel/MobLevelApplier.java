/*
 * Applies and removes a mob's level-based stat boosts. apply turns a level into a multiplier bonus
 * for max health and attack damage and a flat armor bonus. It replaces any earlier modifiers under
 * fixed ids, reapplies level traits, then rescales current health. clear strips the same three
 * modifiers and the traits. hasLevelModifiers checks the health modifier alone.
 */
package br.com.torsania.trupemod.moblevel;

import br.com.torsania.trupemod.combat.CombatSafety;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class MobLevelApplier {
    /**
     * Fixed ids make each apply replace the previous modifier instead of stacking a second one.
     */
    private static final Identifier HEALTH_ID = Identifier.fromNamespaceAndPath("trupemod", "mob_level_health");
    private static final Identifier ATTACK_ID = Identifier.fromNamespaceAndPath("trupemod", "mob_level_attack");
    private static final Identifier ARMOR_ID = Identifier.fromNamespaceAndPath("trupemod", "mob_level_armor");

    private MobLevelApplier() {
    }

    public static void apply(Mob mob, int level) {
        apply(mob, level, false);
    }

    /**
     * A null mob or negative level does nothing. Level 0 still runs the full update.
     */
    public static void apply(Mob mob, int level, boolean skipHealthRefill) {
        if (mob == null || level < 0) {
            return;
        }

        double totalBonus = CombatSafety.sanitizeAttributeBonus(MobLevelConstants.scaledStatBonus(level));
        double armorBonus = CombatSafety.sanitizeAttributeBonus(MobLevelConstants.armorBonus(level));
        // Max health is read before the modifiers change so the health ratio can be kept below.
        float oldMaxHealth = mob.getMaxHealth();

        applyMultiplier(mob, Attributes.MAX_HEALTH, HEALTH_ID, totalBonus);
        applyMultiplier(mob, Attributes.ATTACK_DAMAGE, ATTACK_ID, totalBonus);
        applyFlat(mob, Attributes.ARMOR, ARMOR_ID, armorBonus);
        // Traits are cleared first so a level change leaves none from the old level. Traits use
        // the effective level, while stats use the raw level.
        MobLevelTraits.clear(mob);
        MobLevelTraits.apply(mob, MobLevelConstants.effectiveLevel(level));

        // With skipHealthRefill the current health stays as it is after the modifiers change.
        if (skipHealthRefill) {
            return;
        }

        // Keep the current health ratio when max health changed; otherwise refill.
        float newMaxHealth = mob.getMaxHealth();
        // Example: a mob at 10 of 20 health whose max becomes 30 gets ratio 0.5 and so 15 health.
        // The result is never below 1. If the max is unchanged, or the old max was about 0, the
        // mob is filled to full instead.
        if (oldMaxHealth > 0.01F && Math.abs(newMaxHealth - oldMaxHealth) > 0.01F) {
            float ratio = mob.getHealth() / oldMaxHealth;
            mob.setHealth(Math.max(1.0F, newMaxHealth * ratio));
        } else {
            mob.setHealth(newMaxHealth);
        }
    }

    /**
     * A mob whose bonus was too small to add a health modifier reads as not levelled here.
     */
    static boolean hasLevelModifiers(Mob mob) {
        if (mob == null) {
            return false;
        }
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        return health != null && health.getModifier(HEALTH_ID) != null;
    }

    private static void applyMultiplier(Mob mob, Holder<Attribute> attribute, Identifier id, double value) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance == null) {
            return;
        }

        instance.removeModifier(id);
        // A bonus at or below 0.0001 adds no modifier, so a zero or negative bonus only removes
        // the old one. ADD_MULTIPLIED_TOTAL multiplies the final value by 1 + value; for example,
        // 0.5 turns 20 max health into 30. Transient modifiers are not saved with the entity.
        if (value > 0.0001D) {
            instance.addTransientModifier(new AttributeModifier(
                id,
                value,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        }
    }

    private static void applyFlat(Mob mob, Holder<Attribute> attribute, Identifier id, double value) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance == null) {
            return;
        }

        instance.removeModifier(id);
        // ADD_VALUE adds the bonus as plain points, so 4.0 gives 4 more armor.
        if (value > 0.0001D) {
            instance.addTransientModifier(new AttributeModifier(
                id,
                value,
                AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    /**
     * Removes by the same ids apply uses, so it also works on a mob that was never levelled.
     */
    public static void clear(Mob mob) {
        if (mob == null) {
            return;
        }

        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(HEALTH_ID);
        }
        AttributeInstance attack = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) {
            attack.removeModifier(ATTACK_ID);
        }
        AttributeInstance armor = mob.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(ARMOR_ID);
        }
        MobLevelTraits.clear(mob);
    }
}
