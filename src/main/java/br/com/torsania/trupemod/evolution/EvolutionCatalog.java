package br.com.torsania.trupemod.evolution;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side parse of the evolution JSON (OpenEvolution, EvolutionActionResult). A malformed
 * body throws.
 */
public final class EvolutionCatalog {
    public record Node(String id, String name, String description, int rank, int maxRank) {
    }

    public record Data(String slot, boolean hasTool, String toolName, int level, long xp, long xpToNext,
                       String materialName, int materialCount, long nodeCost, List<Node> nodes) {
    }

    private EvolutionCatalog() {
    }

    public static Data parse(String json) {
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
        List<Node> nodes = new ArrayList<>();
        for (JsonElement e : obj.getAsJsonArray("nodes")) {
            JsonObject n = e.getAsJsonObject();
            nodes.add(new Node(n.get("id").getAsString(), n.get("name").getAsString(), n.get("description").getAsString(),
                    n.has("rank") ? n.get("rank").getAsInt() : 0, n.get("maxRank").getAsInt()));
        }
        return new Data(obj.get("slot").getAsString(), obj.get("hasTool").getAsBoolean(), obj.get("toolName").getAsString(),
                obj.get("level").getAsInt(), obj.get("xp").getAsLong(), obj.get("xpToNext").getAsLong(),
                obj.get("materialName").getAsString(), obj.get("materialCount").getAsInt(), obj.get("nodeCost").getAsLong(),
                List.copyOf(nodes));
    }
}
