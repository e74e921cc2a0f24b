/*
 * Gives each server player 2 mana per second while below the maximum, on ticks that are multiples
 * of 20. It sends RpgManaSync only when the (current, max) pair differs from the one last sent.
 * LAST_SENT holds that pair per player. syncMana updates it on every send, including calls from
 * ClassPowerHandler after mana is spent, so those changes are not sent a second time. Logout drops
 * the entry, so the next check after joining always sends.
 */
package br.com.torsania.trupemod.playerclass;

import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.rpg.RpgProfile;
import br.com.torsania.trupemod.rpg.RpgService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Regenerates mana once a second and sends RpgManaSync when current or max mana changed. */
public final class ClassManaHandler {
    /** Default: mana regained per second. */
    static final int REGEN_PER_SECOND = 2;
    /** Last (current, max) sent to each player, packed into one long. */
    private static final Map<UUID, Long> LAST_SENT = new ConcurrentHashMap<>();

    public static void syncMana(ServerPlayer player) {
        RpgProfile profile = RpgService.getProfile(player);
        LAST_SENT.put(player.getUUID(), pack(profile));
        PacketDistributor.sendToPlayer(player, new TrupePayloads.RpgManaSyncPayload(profile.mana(), profile.maxMana()));
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) {
            return;
        }
        RpgProfile profile = RpgService.getProfile(player);
        if (profile.mana() < profile.maxMana()) {
            profile.setMana(profile.mana() + REGEN_PER_SECOND);
        }
        Long last = LAST_SENT.get(player.getUUID());
        // A missing entry, as after login or logout, forces a send even when nothing changed.
        if (last == null || last != pack(profile)) {
            syncMana(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_SENT.remove(event.getEntity().getUUID());
    }

    private static long pack(RpgProfile profile) {
        // Mana goes in the high 32 bits and max in the low 32. The mask stops a negative max from
        // sign-extending over the mana bits. For example, mana 5 and max 100 give (5 << 32) | 100.
        return ((long) profile.mana() << 32) | (profile.maxMana() & 0xFFFFFFFFL);
    }
}
