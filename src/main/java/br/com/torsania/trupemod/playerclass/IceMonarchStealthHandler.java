package br.com.torsania.trupemod.playerclass;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** While furtividade glacial is active, mobs cannot pick the player and drop it as their target. */
public final class IceMonarchStealthHandler {
    /** Default: radius in blocks within which hunting mobs lose the player. */
    static final double RADIUS = 32.0D;

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (event.getNewAboutToBeSetTarget() instanceof Player player && hidden(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || player.tickCount % 10 != 0 || !hidden(player)) {
            return;
        }
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(RADIUS),
                mob -> mob.getTarget() == player)) {
            mob.setTarget(null);
        }
    }

    private static boolean hidden(Player player) {
        return ClassPowerHandler.isActive(player, ClassPowerRegistry.ICE_STEALTH);
    }
}
