package br.com.torsania.trupemod.moblevel;

/**
 * Level scale: one clamp and two linear curves.
 */
public final class MobLevelConstants {
    /** Default: the highest level a mob can roll or be scaled as. */
    static final int MAX_LEVEL = 30;
    /** Default: +5% max health and attack per level, so level 10 gives the +50% (0.5) bonus. */
    private static final double STAT_BONUS_PER_LEVEL = 0.05D;
    /** Default: +0.2 armor per level, so level 20 gives +4 armor. */
    private static final double ARMOR_PER_LEVEL = 0.2D;

    private MobLevelConstants() {
    }

    /** Clamps a level to 0..MAX_LEVEL; negatives count as 0 (no bonus). */
    public static int effectiveLevel(int level) {
        return Math.max(0, Math.min(MAX_LEVEL, level));
    }

    /** ADD_MULTIPLIED_TOTAL share for max health and attack (0.5 means +50%). */
    public static double scaledStatBonus(int level) {
        return effectiveLevel(level) * STAT_BONUS_PER_LEVEL;
    }

    /** Flat armor points added at this level. */
    public static double armorBonus(int level) {
        return effectiveLevel(level) * ARMOR_PER_LEVEL;
    }
}
