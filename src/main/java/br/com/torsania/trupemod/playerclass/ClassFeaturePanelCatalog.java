package br.com.torsania.trupemod.playerclass;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** The class panel: name, description, level, aura and the class's powers. */
public final class ClassFeaturePanelCatalog {
    public record Data(String className, String description, int level, String aura,
                       List<ClassPowerManagerCatalog.Power> powers) {}

    public static Data parse(String json) {
        return SiteJson.parse(json, Data.class);
    }
}
