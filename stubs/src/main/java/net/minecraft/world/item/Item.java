// Stand-in for the host (Minecraft): an item kind with its default components (stack size, durability).
package net.minecraft.world.item;

import host.HostLog;
import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) { this.components = properties.components; }

    @Override
    public Item asItem() { return this; }

    /** Host: the default value of a component for this item, or null. */
    @SuppressWarnings("unchecked")
    public <T> T defaultComponent(DataComponentType<T> type) { return (T) components.get(type); }

    /** No language files here: the English name made from the id. */
    public Component getName(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return Component.literal(id == null ? "?" : HostLog.pretty(id.getPath()));
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "unregistered_item" : id.toString();
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties stacksTo(int max) { return component(DataComponents.MAX_STACK_SIZE, max); }

        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            return stacksTo(1);
        }

        public Properties repairable(Item... items) {
            return component(DataComponents.REPAIRABLE, new net.minecraft.world.item.enchantment.Repairable(java.util.Set.of(items)));
        }

        /** The id is kept by the registry. */
        public Properties setId(ResourceKey<Item> key) { return this; }
    }
}
