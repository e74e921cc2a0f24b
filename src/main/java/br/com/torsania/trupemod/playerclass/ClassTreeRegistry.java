/*
 * Builds the class definitions in an insertion-ordered map and publishes it with a single write to
 * a volatile field. The lookups read whatever map is current. Before bootstrap the map is empty,
 * so isClass is false, className is "" and unlockLevel is -1 for any input. Each unlock names a
 * power by a ClassPowerRegistry id constant and gives the level at which the class gets that
 * power.
 */
package br.com.torsania.trupemod.playerclass;

import static br.com.torsania.trupemod.playerclass.ClassPowerRegistry.*;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The classes and the level that unlocks each power; levels, auras and colors are defaults. */
public final class ClassTreeRegistry {
    public record Unlock(String powerId, int level) {}

    /** aura is "" for a class without one; auraColor is its default "#RRGGBB". */
    public record ClassDef(String id, String name, String description, String aura, String auraColor,
                           ClassFeatureKind feature, List<Unlock> unlocks) {}

    /** Replaced whole by bootstrap, in screen order. */
    private static volatile Map<String, ClassDef> classes = Map.of();

    public static void bootstrap() {
        // LinkedHashMap keeps put order, and classIds hands that order out as the screen order.
        Map<String, ClassDef> defs = new LinkedHashMap<>();
        put(defs, new ClassDef("monarca_chamas", "Monarca das Chamas", "Seus golpes incendeiam; o dominio prende os inimigos.",
                "chamas", "#FF6A00", ClassFeatureKind.POWER_MANAGER,
                List.of(new Unlock(FLAME, 1), new Unlock(DOMAIN, 10))));
        // DOMAIN also appears in the flame class's unlocks, so two classes share one power
        // definition with the same level 10.
        put(defs, new ClassDef("monarca_gelo", "Monarca do Gelo", "Some da vista dos monstros e congela o campo.",
                "gelo", "#7FD4FF", ClassFeatureKind.POWER_MANAGER,
                List.of(new Unlock(ICE_STEALTH, 1), new Unlock(DOMAIN, 10))));
        put(defs, new ClassDef("caminho_morto", "Caminho dos Mortos", "Atravessa paredes, murcha inimigos e ignora golpes.",
                "morte", "#6A0DAD", ClassFeatureKind.POWER_MANAGER,
                List.of(new Unlock(INTANGIBLE, 1), new Unlock(NECROTIC_BLADE, 5), new Unlock(IMPENETRABLE, 15))));
        put(defs, new ClassDef("tuatha_assassino", "Assassino Tuatha", "Ataca das sombras com dano extra; quedas ferem menos.",
                "sombra", "#3A3A5A", ClassFeatureKind.CLASS_PANEL, List.of(new Unlock(SOMBRA, 1))));
        // With no unlocks, unlockLevel returns -1 for every power of this class.
        put(defs, new ClassDef("anao", "Anao", "Minerador robusto de estatura ajustavel.",
                "", "#FFFFFF", ClassFeatureKind.DWARF_STATURE, List.of()));
        // The map is filled locally and assigned once, so a reader sees either the old map or the
        // complete new one, never a half-built map.
        classes = Collections.unmodifiableMap(defs);
    }

    private static void put(Map<String, ClassDef> defs, ClassDef def) {
        defs.put(def.id(), def);
    }

    public static List<String> classIds() {
        // A snapshot copy: callers keep a stable list even if bootstrap later replaces the map.
        return List.copyOf(classes.keySet());
    }

    static ClassDef get(String classId) {
        // The guard matters before bootstrap, because the initial Map.of() throws
        // NullPointerException on get(null).
        return classId == null ? null : classes.get(classId);
    }

    public static boolean isClass(String classId) {
        return get(classId) != null;
    }

    public static String className(String classId) {
        ClassDef def = get(classId);
        return def == null ? "" : def.name();
    }

    /** -1 when the class does not have the power. */
    static int unlockLevel(String classId, String powerId) {
        ClassDef def = get(classId);
        if (def != null) {
            for (Unlock unlock : def.unlocks()) {
                // A null powerId never matches, so it yields -1. Example: ("caminho_morto",
                // NECROTIC_BLADE) returns 5, and ("monarca_chamas", INTANGIBLE) returns -1.
                if (unlock.powerId().equals(powerId)) {
                    return unlock.level();
                }
            }
        }
        return -1;
    }
}
