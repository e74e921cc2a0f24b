/*
 * Caches the RPG config JSON; classes() reads its "classes" array of id/name objects into an
 * ordered map on each call.
 */
package br.com.torsania.trupemod.client.rpg;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/** The RPG config last sent by the server (RpgSync). */
public final class RpgClientCache {
    private static JsonObject config = new JsonObject();

    public static void update(String json) {
        // A null or blank string resets the cache to an empty object, so classes() then returns an
        // empty map.
        config = json == null || json.isBlank() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
    }

    /** Class id → display name, in the server's order. */
    public static Map<String, String> classes() {
        Map<String, String> out = new LinkedHashMap<>();
        if (config.has("classes")) {
            for (JsonElement e : config.getAsJsonArray("classes")) {
                out.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("name").getAsString());
            }
        }
        return out;
    }

    public static String className(String id) {
        // An unknown id is shown as the id itself.
        return classes().getOrDefault(id, id);
    }
}
