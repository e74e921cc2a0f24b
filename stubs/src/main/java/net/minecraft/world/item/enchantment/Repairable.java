// Stand-in for the host (Minecraft): which items repair a stack in an anvil.
package net.minecraft.world.item.enchantment;

import java.util.Set;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Repairable(Set<Item> items) {
    public boolean isValidRepairItem(ItemStack stack) { return items.contains(stack.getItem()); }
}
