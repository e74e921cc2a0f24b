package br.com.torsania.trupemod.playerclass;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/** The class panel: name, description, level, aura and the class's powers. */
public final class ClassFeaturePanelCatalog {
    public record Data(String className, String description, int level, String aura,
                       List<ClassPowerManagerCatalog.Power> powers) {
    }

    private ClassFeaturePanelCatalog() {
    }

    /** Throws on a malformed body. */
    public static Data parse(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        return new Data(root.get("className").getAsString(), root.get("description").getAsString(),
                root.get("level").getAsInt(), root.get("aura").getAsString(), ClassPowerManagerCatalog.powers(root));
    }
}
