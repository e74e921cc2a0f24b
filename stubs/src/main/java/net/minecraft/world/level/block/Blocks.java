// Stand-in for the host (Minecraft): a small set of vanilla blocks (each with its block item).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", 0);
    public static final Block STONE = register("stone", 1.5F);
    public static final Block DIRT = register("dirt", 0.5F);
    public static final Block COBBLESTONE = register("cobblestone", 2);
    public static final Block OAK_LOG = register("oak_log", 2);
    public static final Block DIAMOND_ORE = register("diamond_ore", 3);
    public static final Block IRON_ORE = register("iron_ore", 3);
    public static final Block CHEST = register("chest", 2.5F);

    private Blocks() {
    }

    private static Block register(String name, float strength) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name),
                new Block(BlockBehaviour.Properties.of().strength(strength)));
    }
}
