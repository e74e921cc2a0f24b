/*
 * Tags arrows shot by high-level skeleton-type mobs and changes how those arrows damage players.
 * When an arrow joins a server level, its owner's MOB_LEVEL state decides whether a boolean is
 * written into the arrow's persistent data. On hit, both damage handlers read that flag from the
 * direct damage entity. The high-priority handler scales down the armor reduction. The
 * lowest-priority one runs after the others and sets the amount back to the sanitized original.
 */
package br.com.torsania.trupemod.moblevel;

import br.com.torsania.trupemod.combat.CombatSafety;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Combat rules:
 * <ul>
 *   <li>Level 18+ skeleton arrows carry a persistent flag and pierce 20% armor on player hit.</li>
 * </ul>
 */
public final class MobLevelCombatHandler {
    private MobLevelCombatHandler() {
    }

    @SubscribeEvent
    public static void onProjectileJoin(EntityJoinLevelEvent event) {
        // Client-side joins are skipped, so the flag is only ever set on the server.
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof Projectile projectile) || !isArrowEntity(projectile)) {
            return;
        }
        // An arrow with no owner, or one shot by a non-skeleton, fails this test and stays
        // untagged.
        if (!(projectile.getOwner() instanceof Mob skeleton) || !isSkeletonMob(skeleton)) {
            return;
        }
        if (!skeleton.hasData(MobLevelAttachments.MOB_LEVEL)) {
            return;
        }
        MobLevelState state = skeleton.getData(MobLevelAttachments.MOB_LEVEL);
        // An uninitialized state is skipped whatever its level, and level 17 is the highest that
        // adds no flag.
        if (!state.initialized() || state.level() < 18) {
            return;
        }
        // The flag lives in the arrow's own persistent data, so it is still there when the arrow
        // hits.
        projectile.getPersistentData().putBoolean(PIERCE_ARROW_TAG, true);
    }

    // Piercing arrows keep only 80% of the armor reduction.
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncomingDamageEarly(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        if (!isPiercingArrowDamage(event.getSource())) {
            return;
        }
        // The armor reduction is multiplied by 0.8: if armor would block 10 damage, it now blocks
        // 8, so 2 more gets through.
        float pierce = 0.2F;
        float armorKept = 1.0F - pierce;
        event.addReductionModifier(
            DamageContainer.Reduction.ARMOR,
            (container, reduction) -> reduction * armorKept
        );
    }

    // Runs last: resets the amount to the sanitized original damage.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onIncomingDamageLate(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        if (!isPiercingArrowDamage(event.getSource())) {
            return;
        }
        // Only the amount changes here; the armor reduction modifier added by the early handler
        // stays registered.
        event.setAmount(CombatSafety.sanitizeDamage(event.getOriginalAmount()));
    }

    static boolean isPiercingArrowDamage(DamageSource source) {
        Entity direct = source.getDirectEntity();
        if (!isArrowEntity(direct)) {
            return false;
        }
        // A missing tag reads as false, so untagged arrows never count.
        return direct.getPersistentData().getBoolean(PIERCE_ARROW_TAG).orElse(false);
    }

    private static boolean isArrowEntity(Entity entity) {
        if (entity == null) {
            return false;
        }
        EntityType<?> type = entity.getType();
        // Only the plain and spectral arrow types count; other projectiles never do.
        return type == EntityType.ARROW || type == EntityType.SPECTRAL_ARROW;
    }

    private static boolean isSkeletonMob(Mob mob) {
        // Eligibility from MobLevelHandler is checked first, so an ineligible skeleton never tags
        // its arrows.
        if (!MobLevelHandler.isEligible(mob)) {
            return false;
        }
        EntityType<?> type = mob.getType();
        return type == EntityType.SKELETON
            || type == EntityType.STRAY
            || type == EntityType.BOGGED
            || type == EntityType.WITHER_SKELETON;
    }

    /**
     * Key of the boolean written when the arrow spawns and read back on hit.
     */
    static final String PIERCE_ARROW_TAG = "trupemod_pierce_arrow";
}
