package br.com.torsania.trupemod.playerclass;

import java.util.Locale;

/** The class-feature screen a class opens (the open payload's "feature" id). */
public enum ClassFeatureKind {
    NONE, POWER_MANAGER, AURA, DWARF_STATURE, CLASS_PANEL;

    /** The name in lower case, e.g. "power_manager". */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Unknown, blank or null ids are NONE. */
    public static ClassFeatureKind fromId(String id) {
        for (ClassFeatureKind kind : values()) {
            if (kind.id().equalsIgnoreCase(id == null ? "" : id.trim())) {
                return kind;
            }
        }
        return NONE;
    }
}
