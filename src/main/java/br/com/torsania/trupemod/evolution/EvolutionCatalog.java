/*
 * Client-side records shaped like the JSON that EvolutionService.dataJson builds; parse maps that
 * text through SiteJson into a Data holding the tool, its level and xp, the material stock and
 * cost, and each node's rank.
 */
package br.com.torsania.trupemod.evolution;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** Client-side parse of the evolution JSON. */
public final class EvolutionCatalog {
    public record Node(String id, String name, String description, int rank, int maxRank) {}

    public record Data(boolean hasTool, String toolName, int level, long xp, long xpToNext,
                       String materialName, int materialCount, long nodeCost, List<Node> nodes) {}

    public static Data parse(String json) {
        return SiteJson.parse(json, Data.class);
    }
}
