package br.com.torsania.trupemod.playerclass;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** The aura customizer: the class's aura, whether it is on, its color and the colors offered. */
public final class AuraCustomizerCatalog {
    public record Data(String aura, boolean enabled, String color, List<String> colors) {
    }

    private AuraCustomizerCatalog() {
    }

    /** Throws on a malformed body. */
    public static Data parse(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        List<String> colors = new ArrayList<>();
        for (JsonElement color : root.getAsJsonArray("colors")) {
            colors.add(color.getAsString());
        }
        return new Data(root.get("aura").getAsString(), root.get("enabled").getAsBoolean(),
                root.get("color").getAsString(), List.copyOf(colors));
    }
}
