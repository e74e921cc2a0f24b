/*
 * Holds the default definition of each class power in a map keyed by its id. bootstrap fills the
 * map, and get looks a power up. The id constants are the keys that ClassTreeRegistry's unlock
 * lists and the power handlers' ClassPowerHandler.isActive checks refer to.
 */
package br.com.torsania.trupemod.playerclass;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The class powers; every number is a default. */
public final class ClassPowerRegistry {
    public static final String FLAME = "chamas";
    public static final String DOMAIN = "dominio";
    public static final String ICE_STEALTH = "furtividade_gelo";
    public static final String INTANGIBLE = "intangivel";
    public static final String NECROTIC_BLADE = "lamina_necrotica";
    public static final String IMPENETRABLE = "impenetravel";
    public static final String SOMBRA = "sombra";

    /** Times are in ticks (20 per second). */
    public record Power(String id, String name, int manaCost, int cooldownTicks, int durationTicks) {}

    /**
     * Empty until bootstrap runs, so get returns null for every id before then.
     */
    private static final Map<String, Power> POWERS = new ConcurrentHashMap<>();

    public static void bootstrap() {
        // Defaults: mana cost, cooldown from activation, duration.
        put(new Power(FLAME, "Chamas do Monarca", 30, 600, 200));
        // At 20 ticks per second, 1200 ticks of cooldown is 60 seconds and 200 ticks of duration
        // is 10 seconds.
        put(new Power(DOMAIN, "Dominio do Monarca", 60, 1200, 200));
        put(new Power(ICE_STEALTH, "Furtividade Glacial", 40, 900, 300));
        put(new Power(INTANGIBLE, "Intangibilidade", 50, 900, 160));
        put(new Power(NECROTIC_BLADE, "Lamina Necrotica", 30, 600, 200));
        put(new Power(IMPENETRABLE, "Impenetravel", 60, 1200, 100));
        put(new Power(SOMBRA, "Sombra", 40, 900, 300));
    }

    private static void put(Power power) {
        // Keyed by id, so running bootstrap again overwrites each entry instead of adding a second
        // one.
        POWERS.put(power.id(), power);
    }

    static Power get(String id) {
        // The null guard is needed because ConcurrentHashMap.get throws NullPointerException on a
        // null key.
        return id == null ? null : POWERS.get(id);
    }
}
