package br.com.torsania.trupemod.playerclass;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The dwarf stature screen: the saved scale, its limits and the step of one click. */
public final class DwarfStatureCatalog {
    public record Data(double scale, double min, double max, double step) {
    }

    private DwarfStatureCatalog() {
    }

    /** Throws on a malformed body. */
    public static Data parse(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        return new Data(root.get("scale").getAsDouble(), root.get("min").getAsDouble(),
                root.get("max").getAsDouble(), root.get("step").getAsDouble());
    }
}
