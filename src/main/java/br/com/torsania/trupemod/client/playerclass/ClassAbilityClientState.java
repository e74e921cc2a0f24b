package br.com.torsania.trupemod.client.playerclass;

import br.com.torsania.trupemod.api.SiteJson;
import br.com.torsania.trupemod.client.rpg.RpgPlayerClientCache;
import br.com.torsania.trupemod.playerclass.ClassPowerHandler;
import br.com.torsania.trupemod.rpg.RpgProfile;

import java.util.Map;

import net.minecraft.client.Minecraft;

/** The local player's power from the profile's "power_state": the key's power and its timers (game ticks). */
public final class ClassAbilityClientState {
    private record State(String power, String name, int cost, Map<String, Long> active, Map<String, Long> cooldown) {
        State {
            active = active == null ? Map.of() : Map.copyOf(active);
            cooldown = cooldown == null ? Map.of() : Map.copyOf(cooldown);
        }
    }

    private static volatile State state = new State("", "", 0, null, null);

    public static void onProfileUpdated() {
        RpgProfile profile = RpgPlayerClientCache.get();
        try {
            state = SiteJson.parseFilled(profile.feature(ClassPowerHandler.FEATURE_STATE), State.class);
        } catch (RuntimeException unsetOrMalformed) {
            // No power rather than a wrong one.
            state = new State("", "", 0, null, null);
        }
        // The server drops a power from "active" when it ends, so presence means active here.
        ClassPowerHandler.applyClientState(profile.uuid(), state.active().keySet());
    }

    static String powerName() {
        return state.name();
    }

    static int manaCost() {
        return state.cost();
    }

    static boolean isActive() {
        return state.active().containsKey(state.power());
    }

    static long activeTicksLeft() {
        return left(state.active());
    }

    static long cooldownTicksLeft() {
        return left(state.cooldown());
    }

    private static long left(Map<String, Long> timers) {
        Minecraft mc = Minecraft.getInstance();
        long now = mc.level == null ? 0L : mc.level.getGameTime();
        return Math.max(0L, timers.getOrDefault(state.power(), 0L) - now);
    }
}
