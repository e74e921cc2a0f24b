/*
 * parse reads the profile JSON through RpgProfile.fromJson and builds one Stat row per id in
 * RpgProfile.STATS order, with a display name, a description and the profile's value. xpToNext is
 * read straight from the JSON because fromJson does not keep it. The stat text lookups fall back
 * for ids without an entry.
 */
package br.com.torsania.trupemod.rpg;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

/** Client-side parse of the RPG profile JSON for the RPG screen, and the stats' names. */
public final class RpgCatalog {
    /**
     * Each array holds the display name at index 0 and the description at index 1.
     */
    private static final Map<String, String[]> STAT_TEXT = Map.of(
            "forca", new String[] {"Força", "+0,5 de dano de ataque por ponto"},
            "vitalidade", new String[] {"Vitalidade", "+1 de vida máxima por ponto"},
            "agilidade", new String[] {"Agilidade", "+1% de velocidade por ponto"},
            "inteligencia", new String[] {"Inteligência", "+5 de mana máxima por ponto"});

    public record Stat(String id, String name, String description, int value) {}

    public record Data(String name, String playerClass, int level, long xp, long xpToNext, int statPoints,
                       List<Stat> stats, int mana, int maxMana, String powerAura) {}

    public static Data parse(String json) {
        var obj = JsonParser.parseString(json).getAsJsonObject();
        // fromJson throws when the uuid is missing, so parse throws as well.
        RpgProfile p = RpgProfile.fromJson(obj);
        List<Stat> stats = RpgProfile.STATS.stream()
                .map(id -> new Stat(id, statName(id), statDescription(id), p.stat(id))).toList();
        // A missing xpToNext becomes 0.
        long xpToNext = obj.has("xpToNext") ? obj.get("xpToNext").getAsLong() : 0;
        return new Data(p.name(), p.playerClass(), p.level(), p.xp(), xpToNext, p.statPoints(), stats,
                p.mana(), p.maxMana(), p.powerAura());
    }

    public static String statName(String id) {
        String[] text = STAT_TEXT.get(id);
        // An unknown id is shown as the id itself, while its description is "".
        return text == null ? id : text[0];
    }

    public static String statDescription(String id) {
        String[] text = STAT_TEXT.get(id);
        return text == null ? "" : text[1];
    }
}
