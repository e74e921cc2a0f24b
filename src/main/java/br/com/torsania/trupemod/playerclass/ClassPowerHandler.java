/*
 * Holds class-power state per player UUID in game-time ticks: ACTIVE stores when each running
 * power ends, and COOLDOWN stores when each power can be used again. usePower checks lock, active,
 * cooldown and mana in that order. It then spends mana, records both timers and publishes. publish
 * writes the power_state feature (selected power, active and cooldown maps) into the profile and
 * syncs it. On the client, applyClientState fills CLIENT_ACTIVE, which isActive reads there. The
 * tick handler drops expired powers and republishes. Once a second it also republishes when class,
 * level or stored selection changed.
 */
package br.com.torsania.trupemod.playerclass;

import static br.com.torsania.trupemod.api.SiteJson.obj;

import br.com.torsania.trupemod.rpg.RpgProfile;
import br.com.torsania.trupemod.rpg.RpgService;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Power use and the active-power timers (game ticks); the profile's "power_state" carries them to the client. */
public final class ClassPowerHandler {
    public static final String FEATURE_STATE = "power_state";
    private static final Map<UUID, Map<String, Long>> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Logout does not clear this map, so cooldowns outlast a relog while active powers do not.
     */
    private static final Map<UUID, Map<String, Long>> COOLDOWN = new ConcurrentHashMap<>();
    /** Active powers the client learned from the profile. */
    private static final Map<UUID, Set<String>> CLIENT_ACTIVE = new ConcurrentHashMap<>();
    /** Class, level and selection last written into power_state. */
    private static final Map<UUID, String> WRITTEN = new ConcurrentHashMap<>();

    /** Uses a power ("" = the selected one); null when used, else the refusal to show. */
    public static String usePower(ServerPlayer player, String powerId) {
        RpgProfile profile = RpgService.getProfile(player);
        ClassTreeRegistry.ClassDef def = ClassTreeRegistry.get(profile.playerClass());
        if (def == null) {
            return "Voce ainda nao tem uma classe.";
        }
        // A blank id falls back to the selected power. If nothing is unlocked that is "", which
        // lockedReason refuses.
        String id = powerId == null || powerId.isBlank() ? selectedPower(profile) : powerId.trim();
        String locked = lockedReason(def, profile, id);
        if (locked != null) {
            return locked;
        }
        ClassPowerRegistry.Power power = ClassPowerRegistry.get(id);
        if (isActive(player, id)) {
            return power.name() + " ja esta ativo.";
        }
        long now = player.level().getGameTime();
        long cooldown = COOLDOWN.getOrDefault(player.getUUID(), Map.of()).getOrDefault(id, 0L) - now;
        if (cooldown > 0) {
            // Remaining ticks are rounded up to seconds: 21 ticks gives (21 + 19) / 20 = 2s, and
            // 20 ticks gives 1s.
            return "Poder em recarga: " + (cooldown + 19) / 20 + "s.";
        }
        if (profile.mana() < power.manaCost()) {
            return "Mana insuficiente (" + profile.mana() + "/" + power.manaCost() + ").";
        }
        profile.setMana(profile.mana() - power.manaCost());
        // Both timers start from the same tick. The power runs until now + duration and can be
        // used again at now + cooldown.
        ACTIVE.computeIfAbsent(player.getUUID(), k -> new ConcurrentHashMap<>()).put(id, now + power.durationTicks());
        COOLDOWN.computeIfAbsent(player.getUUID(), k -> new ConcurrentHashMap<>()).put(id, now + power.cooldownTicks());
        if (ClassPowerRegistry.DOMAIN.equals(id)) {
            MonarchDomainHandler.start(player, power);
        }
        ClassManaHandler.syncMana(player);
        publish(player, profile);
        return null;
    }

    /** Null when the class has the power and the level unlocks it, else the refusal. */
    static String lockedReason(ClassTreeRegistry.ClassDef def, RpgProfile profile, String id) {
        ClassPowerRegistry.Power power = ClassPowerRegistry.get(id);
        // A negative unlock level means the power is not in this class's tree.
        int unlock = ClassTreeRegistry.unlockLevel(def.id(), id);
        if (power == null || unlock < 0) {
            return "Sua classe nao possui esse poder.";
        }
        return profile.level() < unlock ? power.name() + " libera no nivel " + unlock + "." : null;
    }

    /** The one check every handler uses; on the client it answers from the synced profile. */
    static boolean isActive(Player player, String powerId) {
        if (player == null) {
            return false;
        }
        // The client has no timers. It answers from the set last delivered through
        // applyClientState.
        if (player.level().isClientSide()) {
            Set<String> active = CLIENT_ACTIVE.get(player.getUUID());
            return active != null && active.contains(powerId);
        }
        Map<String, Long> active = ACTIVE.get(player.getUUID());
        Long until = active == null ? null : active.get(powerId);
        return until != null && until > player.level().getGameTime();
    }

    public static void applyClientState(UUID player, Set<String> activePowers) {
        // A copy, so later changes to the caller's set do not leak in.
        CLIENT_ACTIVE.put(player, Set.copyOf(activePowers));
    }

    static void end(ServerPlayer player, String powerId) {
        Map<String, Long> active = ACTIVE.get(player.getUUID());
        // Republishes only when a power was actually running, so ending an inactive power sends
        // nothing.
        if (active != null && active.remove(powerId) != null) {
            publish(player, RpgService.getProfile(player));
        }
    }

    /** The power the key uses: the saved selection if still valid, else the first one unlocked. */
    static String selectedPower(RpgProfile profile) {
        ClassTreeRegistry.ClassDef def = ClassTreeRegistry.get(profile.playerClass());
        if (def == null) {
            return "";
        }
        String saved = profile.featureField(RpgProfile.FEATURE_POWERS, "selected");
        int savedLevel = ClassTreeRegistry.unlockLevel(def.id(), saved);
        // Keeps the saved choice only while it is still in the class's tree and reached by the
        // level. A class change or lower level falls through.
        if (savedLevel >= 0 && savedLevel <= profile.level()) {
            return saved;
        }
        // Picks the first unlock, in the class's listed order, whose level has been reached, or ""
        // when none has.
        return def.unlocks().stream().filter(u -> u.level() <= profile.level())
                .map(ClassTreeRegistry.Unlock::powerId).findFirst().orElse("");
    }

    static void publish(ServerPlayer player, RpgProfile profile) {
        writeState(player, profile);
        RpgService.syncProfile(player);
    }

    private static void writeState(ServerPlayer player, RpgProfile profile) {
        ClassPowerRegistry.Power power = ClassPowerRegistry.get(selectedPower(profile));
        JsonObject state = power == null ? new JsonObject()
                : obj("power", power.id(), "name", power.name(), "cost", power.manaCost());
        state.add("active", timers(ACTIVE.get(player.getUUID())));
        state.add("cooldown", timers(COOLDOWN.get(player.getUUID())));
        profile.setFeature(FEATURE_STATE, state.toString());
        // Records what this write reflects, so the once-a-second check does not publish the same
        // state again.
        WRITTEN.put(player.getUUID(), signature(profile));
    }

    private static JsonObject timers(Map<String, Long> map) {
        JsonObject json = new JsonObject();
        if (map != null) {
            map.forEach(json::addProperty);
        }
        return json;
    }

    private static String signature(RpgProfile profile) {
        // Includes the raw powers feature, so a saved selection change is noticed as well as class
        // or level changes.
        return profile.playerClass() + ":" + profile.level() + ":" + profile.feature(RpgProfile.FEATURE_POWERS);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        long now = player.level().getGameTime();
        Map<String, Long> active = ACTIVE.get(player.getUUID());
        // removeIf both drops every power whose end tick has passed and reports whether any did.
        boolean expired = active != null && active.values().removeIf(until -> until <= now);
        if (expired) {
            publish(player, RpgService.getProfile(player));
        } else if (player.tickCount % 20 == 0) {
            // Class, level or selection changed elsewhere: the HUD's power must follow.
            RpgProfile profile = RpgService.getProfile(player);
            if (!signature(profile).equals(WRITTEN.get(player.getUUID()))) {
                publish(player, profile);
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Powers do not survive a relog; the stored state is rewritten before the join sync.
            ACTIVE.remove(player.getUUID());
            // Writes state without a sync. Any power cleared just above is therefore gone from
            // power_state before the profile reaches the client.
            writeState(player, RpgService.getProfile(player));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        ACTIVE.remove(event.getEntity().getUUID());
        WRITTEN.remove(event.getEntity().getUUID());
    }
}
