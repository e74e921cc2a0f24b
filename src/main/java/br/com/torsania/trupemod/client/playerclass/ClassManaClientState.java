/*
 * Keeps the local player's mana and maximum, set either directly by applySync or from the cached
 * RPG profile.
 */
package br.com.torsania.trupemod.client.playerclass;

import br.com.torsania.trupemod.client.rpg.RpgPlayerClientCache;
import br.com.torsania.trupemod.rpg.RpgProfile;

/** The local player's mana, from RpgManaSync or the cached profile. */
public final class ClassManaClientState {
    private static volatile int current;
    private static volatile int max;

    public static void applySync(int current, int max) {
        // The maximum is clamped first because current is clamped against it: (150, 100) stores
        // 100/100, and (-5, -1) stores 0/0.
        ClassManaClientState.max = Math.max(0, max);
        ClassManaClientState.current = Math.max(0, Math.min(ClassManaClientState.max, current));
    }

    public static void syncFromProfile() {
        RpgProfile profile = RpgPlayerClientCache.get();
        applySync(profile.mana(), profile.maxMana());
    }

    public static int current() {
        return current;
    }

    public static int max() {
        return max;
    }
}
