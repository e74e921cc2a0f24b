// Stand-in for the host (NeoForge): one damage sequence: original and new damage, reductions and their modifiers.
package net.neoforged.neoforge.common.damagesource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;

public class DamageContainer {
    private final Map<Reduction, List<IReductionFunction>> modifiers = new EnumMap<>(Reduction.class);
    private final DamageSource source;
    private final float originalDamage;
    private float newDamage;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() { return source; }
    public float getOriginalDamage() { return originalDamage; }
    public float getNewDamage() { return newDamage; }
    public void setNewDamage(float damage) { newDamage = damage; }

    public void addModifier(Reduction type, IReductionFunction fn) {
        modifiers.computeIfAbsent(type, k -> new ArrayList<>()).add(fn);
    }

    /** Host: runs the modifiers of a reduction step over its vanilla amount and returns the result. */
    public float modifyReduction(Reduction type, float reduction) {
        for (IReductionFunction fn : modifiers.getOrDefault(type, List.of())) {
            reduction = fn.modify(this, reduction);
        }
        return reduction;
    }

    public enum Reduction { INVULNERABILITY, ENCHANTMENTS, ARMOR, MOB_EFFECTS, ABSORPTION }
}
