package br.com.torsania.trupemod.playerclass;

/**
 * The class-feature screen a class opens; the id travels as the "feature" field of the open payload.
 */
public enum ClassFeatureKind {
    NONE("none"),
    POWER_MANAGER("power_manager"),
    AURA("aura"),
    DWARF_STATURE("dwarf_stature"),
    CLASS_PANEL("class_panel");

    private final String id;

    ClassFeatureKind(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** Unknown, blank or null ids are NONE. */
    public static ClassFeatureKind fromId(String id) {
        for (ClassFeatureKind kind : values()) {
            if (kind.id.equalsIgnoreCase(id == null ? "" : id.trim())) {
                return kind;
            }
        }
        return NONE;
    }
}
