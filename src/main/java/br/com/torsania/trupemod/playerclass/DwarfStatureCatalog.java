package br.com.torsania.trupemod.playerclass;

import br.com.torsania.trupemod.api.SiteJson;

/** The dwarf stature screen: the saved scale, its limits and the step of one click. */
public final class DwarfStatureCatalog {
    public record Data(double scale, double min, double max, double step) {}

    public static Data parse(String json) {
        return SiteJson.parse(json, Data.class);
    }
}
