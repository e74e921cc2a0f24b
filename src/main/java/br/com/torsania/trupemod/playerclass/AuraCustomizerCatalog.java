package br.com.torsania.trupemod.playerclass;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** The aura customizer: the class's aura, whether it is on, its color and the colors offered. */
public final class AuraCustomizerCatalog {
    public record Data(String aura, boolean enabled, String color, List<String> colors) {}

    public static Data parse(String json) {
        return SiteJson.parse(json, Data.class);
    }
}
