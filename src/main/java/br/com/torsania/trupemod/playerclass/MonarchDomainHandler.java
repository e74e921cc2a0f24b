/*
 * start runs when the domain is cast. It sends a cinematic payload to each server player within
 * RADIUS of the caster, including the caster, and slows nearby enemies at once. After that, on
 * each server tick where the player's tickCount is a multiple of 20 and the domain is still
 * active, the slowness is applied again. SLOW_TICKS is 40, longer than the 20-tick pulse, so
 * enemies in range stay slowed without a gap. The last pulse's slowness runs out up to 40 ticks
 * after the domain ends.
 */
package br.com.torsania.trupemod.playerclass;

import br.com.torsania.trupemod.network.TrupePayloads;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** The domain: players in range see the cinematic; enemies in range are slowed while it lasts. */
public final class MonarchDomainHandler {
    /** Defaults: domain radius (blocks), slowness amplifier and how long each pulse slows (ticks). */
    static final double RADIUS = 12.0D;
    /**
     * Amplifier 2 is the third slowness level.
     */
    static final int SLOW_AMPLIFIER = 2;
    static final int SLOW_TICKS = 40;

    static void start(ServerPlayer caster, ClassPowerRegistry.Power power) {
        TrupePayloads.MonarchDomainCinematicPayload payload = new TrupePayloads.MonarchDomainCinematicPayload(
                caster.getGameProfile().name(), power.durationTicks() * 50);
        for (ServerPlayer viewer : caster.level().getEntitiesOfClass(ServerPlayer.class,
                caster.getBoundingBox().inflate(RADIUS))) {
            PacketDistributor.sendToPlayer(viewer, payload);
        }
        slowEnemies(caster);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Runs only on the server, where effects are applied, and about once a second per player
        // rather than every tick.
        if (!player.level().isClientSide() && player.tickCount % 20 == 0
                && ClassPowerHandler.isActive(player, ClassPowerRegistry.DOMAIN)) {
            slowEnemies(player);
        }
    }

    private static void slowEnemies(Player caster) {
        for (LivingEntity enemy : caster.level().getEntitiesOfClass(LivingEntity.class,
                caster.getBoundingBox().inflate(RADIUS), entity -> entity instanceof Enemy && entity.isAlive())) {
            enemy.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, SLOW_TICKS, SLOW_AMPLIFIER), caster);
        }
    }
}
