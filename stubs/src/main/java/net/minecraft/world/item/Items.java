// Stand-in for the host (Minecraft): a small set of vanilla items.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item STONE = register("stone", new Item.Properties());
    public static final Item DIRT = register("dirt", new Item.Properties());
    public static final Item COBBLESTONE = register("cobblestone", new Item.Properties());
    public static final Item OAK_LOG = register("oak_log", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item BREAD = register("bread", new Item.Properties());
    public static final Item ARROW = register("arrow", new Item.Properties());
    public static final Item BOW = register("bow", new Item.Properties().durability(384));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().durability(250).repairable(IRON_INGOT));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item.Properties().durability(1561).repairable(DIAMOND));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().durability(250).repairable(IRON_INGOT));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item.Properties().durability(1561).repairable(DIAMOND));
    public static final Item DIAMOND_AXE = register("diamond_axe", new Item.Properties().durability(1561).repairable(DIAMOND));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item.Properties().durability(240).repairable(IRON_INGOT));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new Item.Properties().durability(528).repairable(DIAMOND));

    private Items() {
    }

    private static Item register(String name, Item.Properties props) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(props));
    }
}
