/*
 * Checks that CombatSafety turns NaN, infinite and negative values into zero, passes a normal
 * bonus unchanged, and clamps a very large bonus to CAP.
 */
package br.com.torsania.trupemod.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CombatSafetyTest {
    @Test
    void brokenNumbersBecomeSafeAndCapped() {
        for (double bad : new double[] {Double.NaN, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, -0.5}) {
            assertEquals(0.0, CombatSafety.sanitizeAttributeBonus(bad));
        }
        assertEquals(0.0F, CombatSafety.sanitizeDamage(Float.NaN));
        assertEquals(2.5, CombatSafety.sanitizeAttributeBonus(2.5));
        assertEquals(CombatSafety.CAP, CombatSafety.sanitizeAttributeBonus(1e9));
    }
}
