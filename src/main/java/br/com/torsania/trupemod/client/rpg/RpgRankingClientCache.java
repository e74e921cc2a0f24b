/*
 * Holds the last ranking parsed from JSON; before the first update it is an empty list with self
 * position 0.
 */
package br.com.torsania.trupemod.client.rpg;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** The last RpgRanking received. */
public final class RpgRankingClientCache {
    public record Entry(int position, String name, int level) {}

    private record Ranking(List<Entry> entries, int selfPosition) {}

    private static Ranking ranking = new Ranking(List.of(), 0);

    public static void update(String json) {
        ranking = SiteJson.parseFilled(json, Ranking.class);
    }

    public static List<Entry> entries() {
        return ranking.entries();
    }

    public static int selfPosition() {
        return ranking.selfPosition();
    }
}
