package br.com.torsania.trupemod.moblevel;

/** Level scale: one clamp and two linear curves. */
public final class MobLevelConstants {
    /** Default: the highest level a mob can roll or be scaled as. */
    static final int MAX_LEVEL = 30;
    /** Default: +5% max health and attack per level. */
    private static final double STAT_BONUS_PER_LEVEL = 0.05D;
    /** Default: +0.2 armor per level. */
    private static final double ARMOR_PER_LEVEL = 0.2D;

    public static int effectiveLevel(int level) {
        return Math.max(0, Math.min(MAX_LEVEL, level));
    }

    /** ADD_MULTIPLIED_TOTAL share for max health and attack (0.5 means +50%). */
    public static double scaledStatBonus(int level) {
        return effectiveLevel(level) * STAT_BONUS_PER_LEVEL;
    }

    public static double armorBonus(int level) {
        return effectiveLevel(level) * ARMOR_PER_LEVEL;
    }
}
