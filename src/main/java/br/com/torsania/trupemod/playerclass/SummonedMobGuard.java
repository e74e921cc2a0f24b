/*
 * Cancels a target change when the mob is ownable and the new target has the same UUID as its
 * owner. Clearing the target (null) is never blocked.
 */
package br.com.torsania.trupemod.playerclass;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/** A summoned (owned) mob never takes its owner as target. */
public final class SummonedMobGuard {
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewAboutToBeSetTarget();
        if (target != null && event.getEntity() instanceof OwnableEntity owned) {
            LivingEntity owner = owned.getOwner();
            // A null owner means none can be resolved, so targeting goes ahead. The UUID
            // comparison matches the owner even if the two are separate entity objects.
            if (owner != null && owner.getUUID().equals(target.getUUID())) {
                event.setCanceled(true);
            }
        }
    }
}
