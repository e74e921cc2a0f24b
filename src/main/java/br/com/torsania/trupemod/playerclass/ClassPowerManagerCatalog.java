package br.com.torsania.trupemod.playerclass;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** The power manager screen's data: the class's powers, which one the power key uses and its aura. */
public final class ClassPowerManagerCatalog {
    /** Times in seconds. */
    public record Power(String id, String name, int manaCost, int cooldownSeconds, int durationSeconds,
                        int unlockLevel, boolean unlocked) {}

    /** aura is "" for a class without one. */
    public record Data(String className, int level, String selected, String aura, List<Power> powers) {}

    public static Data parse(String json) {
        return SiteJson.parse(json, Data.class);
    }
}
