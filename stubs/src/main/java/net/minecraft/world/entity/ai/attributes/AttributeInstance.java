// Stand-in for the host (Minecraft): one entity's attribute: base value plus modifiers by id.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<Identifier> permanent = new java.util.HashSet<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Holder<Attribute> getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }

    /**
     * Unlike Minecraft, which marks the instance dirty on a base value or modifier change so it is
     * synced, this stub only stores the change.
     */
    public void setBaseValue(double value) { baseValue = value; }
    public AttributeModifier getModifier(Identifier id) { return modifiers.get(id); }

    public Collection<AttributeModifier> getModifiers() { return List.copyOf(modifiers.values()); }

    public void addTransientModifier(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.id(), m) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void addPermanentModifier(AttributeModifier m) {
        addTransientModifier(m);
        permanent.add(m.id());
    }

    public void addOrReplacePermanentModifier(AttributeModifier m) {
        modifiers.put(m.id(), m);
        permanent.add(m.id());
    }

    public boolean removeModifier(Identifier id) {
        permanent.remove(id);
        return modifiers.remove(id) != null;
    }

    /** Host: the ids of permanent (saved) modifiers. */
    public Set<Identifier> permanentIds() { return Set.copyOf(permanent); }

    /** base + ADD_VALUE, then + that * each ADD_MULTIPLIED_BASE, then * (1 + each ADD_MULTIPLIED_TOTAL). */
    public double getValue() {
        double added = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) { added += m.amount(); }
        }
        double value = added;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) { value += added * m.amount(); }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) { value *= 1.0 + m.amount(); }
        }
        return attribute.value().sanitizeValue(value);
    }
}
