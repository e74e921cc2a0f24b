// Stand-in for the host (Minecraft): an attribute kind with its default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) { this.defaultValue = defaultValue; }
    public double getDefaultValue() { return defaultValue; }

    public double sanitizeValue(double value) { return value; }

    /** Syncing to clients is not modelled here. */
    public Attribute setSyncable(boolean syncable) { return this; }
}
