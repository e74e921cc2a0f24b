package br.com.torsania.trupemod.playerclass;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** The power manager screen's data: the class's powers and which one the power key uses. */
public final class ClassPowerManagerCatalog {
    /** Times in seconds. */
    public record Power(String id, String name, int manaCost, int cooldownSeconds, int durationSeconds,
                        int unlockLevel, boolean unlocked) {
    }

    public record Data(String className, int level, String selected, List<Power> powers) {
    }

    private ClassPowerManagerCatalog() {
    }

    /** Throws on a malformed body. */
    public static Data parse(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        return new Data(root.get("className").getAsString(), root.get("level").getAsInt(),
                root.get("selected").getAsString(), powers(root));
    }

    static List<Power> powers(JsonObject root) {
        List<Power> powers = new ArrayList<>();
        for (JsonElement element : root.getAsJsonArray("powers")) {
            JsonObject p = element.getAsJsonObject();
            powers.add(new Power(p.get("id").getAsString(), p.get("name").getAsString(), p.get("manaCost").getAsInt(),
                    p.get("cooldown").getAsInt(), p.get("duration").getAsInt(), p.get("unlockLevel").getAsInt(),
                    p.get("unlocked").getAsBoolean()));
        }
        return List.copyOf(powers);
    }
}
