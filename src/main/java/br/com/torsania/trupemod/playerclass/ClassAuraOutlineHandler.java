/*
 * Makes a player glow while their class aura is switched on, and takes the glow away once it is
 * switched off. It checks each server player once a second, on ticks that are multiples of 20. The
 * aura counts as on when the profile's powerAura equals the class's non-blank aura. OUTLINED
 * records the players this handler lit, so it only clears glow that it set itself.
 */
package br.com.torsania.trupemod.playerclass;

import br.com.torsania.trupemod.rpg.RpgProfile;
import br.com.torsania.trupemod.rpg.RpgService;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Players whose class aura is on glow; only outlines set here are taken away again. */
public final class ClassAuraOutlineHandler {
    private static final Set<UUID> OUTLINED = ConcurrentHashMap.newKeySet();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) {
            return;
        }
        if (auraOn(RpgService.getProfile(player))) {
            // The add call returns true the first time a player is lit. The second test puts the
            // tag back if something else cleared it while the aura stayed on.
            if (OUTLINED.add(player.getUUID()) || !player.hasGlowingTag()) {
                player.setGlowingTag(true);
            }
        } else if (OUTLINED.remove(player.getUUID())) {
            player.setGlowingTag(false);
        }
    }

    static boolean auraOn(RpgProfile profile) {
        ClassTreeRegistry.ClassDef def = ClassTreeRegistry.get(profile.playerClass());
        // A class with a blank aura never counts. A powerAura of "", which saveAura writes when
        // the aura is turned off, also never matches.
        return def != null && !def.aura().isBlank() && def.aura().equals(profile.powerAura());
    }
}
