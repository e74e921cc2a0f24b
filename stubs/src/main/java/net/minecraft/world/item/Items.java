// Stand-in for the host (Minecraft): a small set of vanilla items.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item IRON_CHESTPLATE;

    static {
        Item iron = register("iron_ingot", new Item.Properties());
        IRON_CHESTPLATE = register("iron_chestplate", new Item.Properties().durability(240).repairable(iron));
        // Named by the site's sample data (README).
        register("diamond", new Item.Properties());
        register("iron_sword", new Item.Properties().durability(250).repairable(iron));
        // What the storage bridge runs move and craft (issue 8).
        for (String name : new String[] {"gold_ingot", "iron_nugget", "gold_nugget"}) { register(name, new Item.Properties()); }
    }

    private static Item register(String name, Item.Properties props) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(props));
    }
}
