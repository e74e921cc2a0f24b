/*
 * Every 40 ticks, for each server player, tops up the class's passive effect and then brings the
 * stature scale modifier in line with the profile. The passive is renewed only when it is missing
 * or running low. It is applied as an ambient, amplifier-0 effect with visible particles turned
 * off. The dwarf stature comes from the profile's stature feature and is clamped to 0.6–1.0. It
 * becomes an ADD_MULTIPLIED_BASE modifier worth stature minus one, and a player of any other class
 * has the modifier removed. ClassFeatureService also calls stature and applyStature directly when
 * a stature is saved.
 */
package br.com.torsania.trupemod.playerclass;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.rpg.RpgProfile;
import br.com.torsania.trupemod.rpg.RpgService;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Keeps the class's passive effect on the player and, for dwarves, the saved stature as a scale modifier. */
public final class ClassEffectApplier {
    static final String DWARF = "anao";
    /** Defaults: passive effect length and the remaining time under which it is renewed (ticks). */
    static final int EFFECT_TICKS = 400;
    static final int REFRESH_BELOW = 240;
    /** Defaults: dwarf stature as a share of normal height. */
    static final double MIN_STATURE = 0.6D;
    static final double MAX_STATURE = 1.0D;
    static final double DEFAULT_STATURE = 0.8D;
    private static final Identifier STATURE_ID = TrupeMod.id("dwarf_stature");

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 40 != 0) {
            return;
        }
        RpgProfile profile = RpgService.getProfile(player);
        Holder<MobEffect> effect = passive(profile.playerClass());
        if (effect != null) {
            MobEffectInstance current = player.getEffect(effect);
            // The check runs every 40 ticks and a 400-tick effect is renewed once it drops below
            // 240. The checks at 360, 320, 280 and 240 leave it alone, and the check at 200 renews
            // it, so it never gets near running out.
            if (current == null || current.getDuration() < REFRESH_BELOW) {
                player.addEffect(new MobEffectInstance(effect, EFFECT_TICKS, 0, true, false));
            }
        }
        applyStature(player, profile);
    }

    /** Default passive of each class; the Tuatha assassin's lives in TuathaAssassinPassiveHandler. */
    private static Holder<MobEffect> passive(String classId) {
        return switch (classId) {
            case "monarca_chamas" -> MobEffects.FIRE_RESISTANCE;
            case "monarca_gelo" -> MobEffects.SPEED;
            case "caminho_morto" -> MobEffects.NIGHT_VISION;
            case DWARF -> MobEffects.HASTE;
            default -> null;
        };
    }

    /** The saved dwarf stature, clamped; the default when never saved. */
    static double stature(RpgProfile profile) {
        try {
            // If the field was never saved, parseDouble gets nothing and throws; a malformed value
            // throws NumberFormatException; both land in the catch. Out-of-range values are
            // clamped, so 0.5 becomes 0.6 and 1.3 becomes 1.0.
            double scale = Double.parseDouble(profile.featureField(RpgProfile.FEATURE_DWARF_STATURE, "scale"));
            return Math.max(MIN_STATURE, Math.min(MAX_STATURE, scale));
        } catch (RuntimeException unsetOrMalformed) {
            return DEFAULT_STATURE;
        }
    }

    static void applyStature(ServerPlayer player, RpgProfile profile) {
        AttributeInstance scale = player.getAttribute(Attributes.SCALE);
        if (scale == null) {
            return;
        }
        // For example, a stature of 0.8 gives a bonus of -0.2, and ADD_MULTIPLIED_BASE turns that
        // into 0.8 times the base scale. Any other class gets 0, which leads to the modifier being
        // removed.
        double bonus = DWARF.equals(profile.playerClass()) ? stature(profile) - 1.0D : 0.0D;
        AttributeModifier current = scale.getModifier(STATURE_ID);
        // The same computation yields the same double, so exact equality is reliable. It lets the
        // 40-tick check skip replacing an unchanged modifier.
        if (current != null && current.amount() == bonus) {
            return;
        }
        // Removing first means a changed bonus replaces the old modifier instead of clashing with
        // an existing id. Transient modifiers are not saved with the entity, so this tick handler
        // puts the modifier back after a relog.
        scale.removeModifier(STATURE_ID);
        if (bonus != 0.0D) {
            scale.addTransientModifier(new AttributeModifier(STATURE_ID, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }
}
