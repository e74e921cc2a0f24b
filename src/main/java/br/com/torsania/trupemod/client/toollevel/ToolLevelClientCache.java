package br.com.torsania.trupemod.client.toollevel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The tool-level config last sent by the server (EvolutionSync). */
public final class ToolLevelClientCache {
    private static JsonObject config = new JsonObject();

    public static void update(String json) {
        config = json == null || json.isBlank() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
    }

    /** 0 before the first sync. */
    public static long xpForNextLevel(int level) {
        return config.has("xpPerLevel") ? config.get("xpPerLevel").getAsLong() * Math.max(1, level) : 0;
    }
}
