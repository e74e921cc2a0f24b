package br.com.torsania.trupemod.client.playerclass;

import br.com.torsania.trupemod.client.rpg.RpgPlayerClientCache;
import br.com.torsania.trupemod.playerclass.ClassPowerHandler;
import br.com.torsania.trupemod.rpg.RpgProfile;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * The local player's power as the profile's "power_state" tells it: which power the key uses, and
 * until which game tick each power is active or cooling down.
 */
public final class ClassAbilityClientState {
    private static volatile String powerId = "";
    private static volatile String powerName = "";
    private static volatile int manaCost;
    private static volatile Map<String, Long> active = Map.of();
    private static volatile Map<String, Long> cooldown = Map.of();

    private ClassAbilityClientState() {
    }

    public static void onProfileUpdated() {
        RpgProfile profile = RpgPlayerClientCache.get();
        String id = "";
        String name = "";
        int cost = 0;
        Map<String, Long> act = new HashMap<>();
        Map<String, Long> cd = new HashMap<>();
        try {
            String json = profile.feature(ClassPowerHandler.FEATURE_STATE);
            if (!json.isBlank()) {
                JsonObject state = JsonParser.parseString(json).getAsJsonObject();
                if (state.has("power")) {
                    id = state.get("power").getAsString();
                    name = state.get("name").getAsString();
                    cost = state.get("cost").getAsInt();
                }
                state.getAsJsonObject("active").entrySet().forEach(e -> act.put(e.getKey(), e.getValue().getAsLong()));
                state.getAsJsonObject("cooldown").entrySet().forEach(e -> cd.put(e.getKey(), e.getValue().getAsLong()));
            }
        } catch (RuntimeException ignored) {
            // A malformed state shows no power rather than a wrong one.
        }
        powerId = id;
        powerName = name;
        manaCost = cost;
        active = Map.copyOf(act);
        cooldown = Map.copyOf(cd);
        // The server drops a power from "active" when it ends, so presence means active here.
        ClassPowerHandler.applyClientState(profile.uuid(), act.keySet());
    }

    static String powerName() {
        return powerName;
    }

    static int manaCost() {
        return manaCost;
    }

    static boolean isActive() {
        return active.containsKey(powerId);
    }

    /** Ticks left of the key's power being active, by the client level's clock. */
    static long activeTicksLeft() {
        return left(active);
    }

    static long cooldownTicksLeft() {
        return left(cooldown);
    }

    private static long left(Map<String, Long> timers) {
        Minecraft mc = Minecraft.getInstance();
        long now = mc.level == null ? 0L : mc.level.getGameTime();
        return Math.max(0L, timers.getOrDefault(powerId, 0L) - now);
    }
}
