package br.com.torsania.trupemod.moblevel;

import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/** Gives hostile mobs a level (MOB_LEVEL attachment) on their first join and applies it again when they load. */
public final class MobLevelHandler {
    /** Default roll curve: level = 1 + floor(30 * r^2) for a uniform r, so low levels are common. */
    private static final double ROLL_CURVE_EXPONENT = 2.0D;

    /** Hostile mobs that are not owned by a player. */
    public static boolean isEligible(Mob mob) {
        return mob instanceof Enemy && !(mob instanceof OwnableEntity owned && owned.getOwner() instanceof Player);
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob) || !isEligible(mob)) {
            return;
        }
        MobLevelState state = mob.getData(MobLevelAttachments.MOB_LEVEL);
        Optional<MobLevelSqliteStore.Row> stored = MobLevelSqliteStore.load(mob.getUUID());
        if (!state.initialized() && stored.isPresent()) {
            // The attachment was lost but the store knows the mob: take its level back.
            state = new MobLevelState(stored.get().level(), true, stored.get().buffSourceId());
            mob.setData(MobLevelAttachments.MOB_LEVEL, state);
        }
        if (state.initialized()) {
            // Modifiers are transient, so apply again; a mob loaded from disk keeps its stored health ratio,
            // a new one with a preset level is a first application, like a rolled one.
            boolean loaded = event.loadedFromDisk();
            MobLevelApplier.apply(mob, state.level(), loaded);
            if (state.hasBuffVariant()) {
                MobLevelBuffVariants.apply(mob, state.level(), state.buffSourceId());
                if (!loaded) {
                    mob.setHealth(mob.getMaxHealth());
                }
            }
            stored.filter(row -> loaded)
                .ifPresent(row -> mob.setHealth(Math.max(1.0F, row.healthRatio() * mob.getMaxHealth())));
            return;
        }

        int level = rollLevel(mob.getRandom());
        String donor = MobLevelBuffVariants.rollDonor(mob).orElse("");
        mob.setData(MobLevelAttachments.MOB_LEVEL, new MobLevelState(level, true, donor));
        MobLevelApplier.apply(mob, level);
        if (!donor.isEmpty()) {
            MobLevelBuffVariants.apply(mob, level, donor);
            mob.setHealth(mob.getMaxHealth());
        }
    }

    /** Stores a leveled mob when it unloads; forgets it when it died or was discarded. */
    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob)
            || !mob.hasData(MobLevelAttachments.MOB_LEVEL)) {
            return;
        }
        MobLevelState state = mob.getData(MobLevelAttachments.MOB_LEVEL);
        if (!state.initialized()) {
            return;
        }
        Entity.RemovalReason reason = mob.getRemovalReason();
        if (reason != null && reason.shouldSave()) {
            float max = mob.getMaxHealth();
            MobLevelSqliteStore.save(mob.getUUID(), state, max > 0.0F ? Math.min(1.0F, mob.getHealth() / max) : 1.0F);
        } else {
            MobLevelSqliteStore.delete(mob.getUUID());
        }
    }

    static int rollLevel(RandomSource random) {
        int level = 1 + (int) (Math.pow(random.nextDouble(), ROLL_CURVE_EXPONENT) * MobLevelConstants.MAX_LEVEL);
        return MobLevelConstants.effectiveLevel(level);
    }
}
