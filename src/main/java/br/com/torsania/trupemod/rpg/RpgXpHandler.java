/*
 * Gives XP to a server player who kills a non-player living entity, scaled by the victim's mob
 * level and passed to RpgService.addXp.
 */
package br.com.torsania.trupemod.rpg;

import br.com.torsania.trupemod.moblevel.MobLevelAttachments;
import br.com.torsania.trupemod.moblevel.MobLevelState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Kill XP: XP_PER_KILL times the victim's mob level (at least once); players give none. */
public class RpgXpHandler {
    /** Default XP per kill of a level 0/1 mob. */
    public static final long XP_PER_KILL = 10;

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Skips the client side, player victims, and deaths whose source entity is not a server
        // player, such as environmental deaths.
        if (victim.level().isClientSide() || victim instanceof Player
                || !(event.getSource().getEntity() instanceof ServerPlayer killer)) {
            return;
        }
        RpgService.addXp(killer, xpForKill(victim));
    }

    static long xpForKill(LivingEntity victim) {
        int level = 0;
        if (victim.hasData(MobLevelAttachments.MOB_LEVEL)) {
            MobLevelState state = victim.getData(MobLevelAttachments.MOB_LEVEL);
            // Missing or uninitialized level data counts as 0.
            level = state.initialized() ? state.level() : 0;
        }
        // max(1, …) makes levels 0 and 1 pay the same; a level 5 mob gives 50 XP at the default of
        // 10.
        return RpgConfigService.value("xpPerKill", XP_PER_KILL) * Math.max(1, level);
    }
}
