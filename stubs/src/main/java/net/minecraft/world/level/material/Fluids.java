// Stand-in for the host (Minecraft): no fluid, water and lava.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Fluids {
    public static final Fluid EMPTY = register("empty");

    static {
        // Unlike Minecraft, water and lava get no fields.
        register("water");
        register("lava");
    }

    private static Fluid register(String name) { return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(name), new Fluid()); }
}
