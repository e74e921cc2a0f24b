package br.com.torsania.trupemod.client.rpg;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The last RpgRanking received: top players by level, and the local player's position.
 */
public final class RpgRankingClientCache {
    public record Entry(int position, String name, String playerClass, int level) {
    }

    private static List<Entry> entries = List.of();
    private static int selfPosition;

    private RpgRankingClientCache() {
    }

    public static void update(String json) {
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
        List<Entry> list = new ArrayList<>();
        for (JsonElement e : obj.getAsJsonArray("entries")) {
            JsonObject o = e.getAsJsonObject();
            list.add(new Entry(o.get("position").getAsInt(), o.get("name").getAsString(),
                    o.get("class").getAsString(), o.get("level").getAsInt()));
        }
        entries = List.copyOf(list);
        selfPosition = obj.has("selfPosition") ? obj.get("selfPosition").getAsInt() : 0;
    }

    public static List<Entry> entries() {
        return entries;
    }

    public static int selfPosition() {
        return selfPosition;
    }
}
