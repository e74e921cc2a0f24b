/*
 * Keeps the last synced RPG profile and its XP to the next level. update replaces both from JSON,
 * and clear restores the EMPTY sentinel.
 */
package br.com.torsania.trupemod.client.rpg;

import br.com.torsania.trupemod.rpg.RpgProfile;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

/** The local player's RPG profile as last synced. */
public final class RpgPlayerClientCache {
    /**
     * Sentinel compared by identity in hasProfile; it is private to this class, so only clear() or
     * the initial value can make profile equal to it again.
     */
    private static final RpgProfile EMPTY = new RpgProfile(new UUID(0, 0), "");
    private static RpgProfile profile = EMPTY;
    private static long xpToNext;

    public static void update(String json) {
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
        profile = RpgProfile.fromJson(obj);
        // A missing "xpToNext" key gives 0.
        xpToNext = obj.has("xpToNext") ? obj.get("xpToNext").getAsLong() : 0;
    }

    public static void clear() {
        profile = EMPTY;
        xpToNext = 0;
    }

    /** Never null; an empty level-1 profile before the first sync. */
    public static RpgProfile get() {
        return profile;
    }

    public static long xpToNext() {
        return xpToNext;
    }

    public static boolean hasProfile() {
        return profile != EMPTY;
    }
}
