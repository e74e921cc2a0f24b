package br.com.torsania.trupemod.combat;

/** NaN, infinite or negative damage and attribute values become 0; everything is clamped to CAP. */
public final class CombatSafety {
    /** Default cap for one hit's damage and for one attribute bonus. */
    public static final double CAP = 10_000.0D;

    public static float sanitizeDamage(float damage) {
        return (float) sanitizeAttributeBonus(damage);
    }

    public static double sanitizeAttributeBonus(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value) || value < 0) {
            return 0.0D;
        }
        return Math.min(value, CAP);
    }
}
