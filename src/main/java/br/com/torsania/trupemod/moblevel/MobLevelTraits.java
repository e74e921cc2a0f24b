/*
 * Adds and removes transient attribute modifiers for mob levels. There are two threshold traits, a
 * per-level trait lent by a buff variant's donor type, and a per-level health and attack bonus for
 * the variant. Each modifier kind has its own fixed id, and set removes that id before adding, so
 * reapplying replaces instead of stacking. Transient modifiers are not saved with the mob, so
 * callers apply them again whenever it joins a level. clear undoes apply, and clearDonorTraits
 * undoes applyDonorTraits and applyBuffVariantBonus.
 */
package br.com.torsania.trupemod.moblevel;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Level traits, donor traits and the buff variant bonus, as transient modifiers with fixed ids. */
public final class MobLevelTraits {
    /**
     * Fixed ids let a later set or remove find a modifier this class added without storing
     * anything per mob.
     */
    private static final Identifier SPEED_ID = Identifier.fromNamespaceAndPath("trupemod", "mob_level_trait_speed");
    private static final Identifier STEADY_ID = Identifier.fromNamespaceAndPath("trupemod", "mob_level_trait_steady");
    private static final Identifier DONOR_ID = Identifier.fromNamespaceAndPath("trupemod", "mob_level_donor_trait");
    private static final Identifier BUFF_ID = Identifier.fromNamespaceAndPath("trupemod", "mob_level_buff_bonus");

    /** Default: from level 10 a mob moves 10% faster. */
    private static final int SPEED_TRAIT_LEVEL = 10;
    private static final double SPEED_TRAIT_BONUS = 0.1D;
    /** Default: from level 20 a mob resists 30% of knockback. */
    private static final int STEADY_TRAIT_LEVEL = 20;
    private static final double STEADY_TRAIT_BONUS = 0.3D;
    /** Default: the buff variant gets +2% max health and attack per level. */
    private static final double BUFF_BONUS_PER_LEVEL = 0.02D;

    /** One attribute raised by perLevel times the effective level. */
    private record DonorTrait(Holder<Attribute> attribute, Operation operation, double perLevel) {}

    /**
     * Example: a level-20 mob with a STRENGTH donor gets 0.1 × 20 = +2 attack damage. With a SPEED
     * donor, it gets 0.01 × 20 = 0.2, which is +20% of base movement speed.
     */
    private static final DonorTrait SPEED = new DonorTrait(Attributes.MOVEMENT_SPEED, Operation.ADD_MULTIPLIED_BASE, 0.01D);
    private static final DonorTrait STRENGTH = new DonorTrait(Attributes.ATTACK_DAMAGE, Operation.ADD_VALUE, 0.1D);
    private static final DonorTrait TOUGHNESS = new DonorTrait(Attributes.ARMOR_TOUGHNESS, Operation.ADD_VALUE, 0.2D);
    private static final DonorTrait RANGE = new DonorTrait(Attributes.FOLLOW_RANGE, Operation.ADD_VALUE, 0.5D);
    private static final DonorTrait STEADY = new DonorTrait(Attributes.KNOCKBACK_RESISTANCE, Operation.ADD_VALUE, 0.02D);

    /** Default mapping of the donor types (MobLevelBuffVariants) to what they lend. */
    private static final Map<String, DonorTrait> DONOR_TRAITS = Map.ofEntries(
        Map.entry("minecraft:zombie", STRENGTH), Map.entry("minecraft:husk", STRENGTH),
        Map.entry("minecraft:drowned", STRENGTH), Map.entry("minecraft:vindicator", STRENGTH),
        Map.entry("minecraft:skeleton", RANGE), Map.entry("minecraft:stray", RANGE), Map.entry("minecraft:pillager", RANGE),
        Map.entry("minecraft:spider", SPEED), Map.entry("minecraft:cave_spider", SPEED),
        Map.entry("minecraft:enderman", SPEED), Map.entry("minecraft:phantom", SPEED),
        Map.entry("minecraft:blaze", TOUGHNESS), Map.entry("minecraft:witch", TOUGHNESS),
        Map.entry("minecraft:creeper", STEADY));

    /**
     * Every attribute a DonorTrait can target. clearDonorTraits walks this list because removing a
     * modifier requires knowing its attribute, and the donor is not passed in.
     */
    private static final List<Holder<Attribute>> DONOR_ATTRIBUTES = List.of(Attributes.MOVEMENT_SPEED,
        Attributes.ATTACK_DAMAGE, Attributes.ARMOR_TOUGHNESS, Attributes.FOLLOW_RANGE, Attributes.KNOCKBACK_RESISTANCE);

    public static void apply(Mob mob, int effectiveLevel) {
        // Thresholds are inclusive: level 10 gets the speed trait and level 9 does not. apply
        // never removes a trait, so dropping below a threshold needs clear first.
        if (effectiveLevel >= SPEED_TRAIT_LEVEL) {
            set(mob, Attributes.MOVEMENT_SPEED, SPEED_ID, SPEED_TRAIT_BONUS, Operation.ADD_MULTIPLIED_BASE);
        }
        if (effectiveLevel >= STEADY_TRAIT_LEVEL) {
            set(mob, Attributes.KNOCKBACK_RESISTANCE, STEADY_ID, STEADY_TRAIT_BONUS, Operation.ADD_VALUE);
        }
    }

    public static void clear(Mob mob) {
        remove(mob, Attributes.MOVEMENT_SPEED, SPEED_ID);
        remove(mob, Attributes.KNOCKBACK_RESISTANCE, STEADY_ID);
    }

    /** An unknown donor id lends nothing (the variant still gets its bonus). */
    public static void applyDonorTraits(Mob mob, Identifier donorId, int effectiveLevel) {
        // Looked up by the identifier's namespace:path text, such as minecraft:zombie.
        DonorTrait trait = DONOR_TRAITS.get(donorId.toString());
        if (trait != null) {
            set(mob, trait.attribute(), DONOR_ID, trait.perLevel() * effectiveLevel, trait.operation());
        }
    }

    /** Removes the donor trait and the buff variant bonus. */
    public static void clearDonorTraits(Mob mob) {
        for (Holder<Attribute> attribute : DONOR_ATTRIBUTES) {
            remove(mob, attribute, DONOR_ID);
        }
        // The buff bonus ids are removed here too, so one call undoes both donor-side apply
        // methods.
        remove(mob, Attributes.MAX_HEALTH, BUFF_ID);
        remove(mob, Attributes.ATTACK_DAMAGE, BUFF_ID);
    }

    public static void applyBuffVariantBonus(Mob mob, int effectiveLevel) {
        // Example: level 30 gives 0.02 × 30 = 0.6. ADD_MULTIPLIED_TOTAL then multiplies the final
        // max health and attack by 1.6.
        double bonus = BUFF_BONUS_PER_LEVEL * effectiveLevel;
        set(mob, Attributes.MAX_HEALTH, BUFF_ID, bonus, Operation.ADD_MULTIPLIED_TOTAL);
        set(mob, Attributes.ATTACK_DAMAGE, BUFF_ID, bonus, Operation.ADD_MULTIPLIED_TOTAL);
    }

    private static void set(Mob mob, Holder<Attribute> attribute, Identifier id, double value, Operation operation) {
        // Removing first makes set idempotent for a given id, and it also clears the old value
        // when the new one is skipped below.
        remove(mob, attribute, id);
        AttributeInstance instance = mob.getAttribute(attribute);
        // A mob without the attribute is skipped. A value at or below 0.0001, such as any level-0
        // bonus, adds nothing, which leaves the modifier removed.
        if (instance != null && value > 0.0001D) {
            instance.addTransientModifier(new AttributeModifier(id, value, operation));
        }
    }

    private static void remove(Mob mob, Holder<Attribute> attribute, Identifier id) {
        // Tolerates a null mob. A missing attribute leaves nothing to do.
        AttributeInstance instance = mob == null ? null : mob.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(id);
        }
    }
}
