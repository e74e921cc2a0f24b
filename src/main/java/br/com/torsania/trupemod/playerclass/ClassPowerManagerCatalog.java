package br.com.torsania.trupemod.playerclass;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** The power manager screen's data: the class's powers and which one the power key uses. */
public final class ClassPowerManagerCatalog {
    /** Times in seconds. */
    public record Power(String id, String name, int manaCost, int cooldownSeconds, int durationSeconds,
                        int unlockLevel, boolean unlocked) {}

    public record Data(String className, int level, String selected, List<Power> powers) {}

    public static Data parse(String json) {
        return SiteJson.parse(json, Data.class);
    }
}
