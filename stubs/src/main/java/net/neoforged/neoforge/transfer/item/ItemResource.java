// Stand-in for the host (NeoForge): an item kind (items here carry no component patch).
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.*;

public record ItemResource(Item item) {
    public static ItemResource of(ItemStack stack) { return new ItemResource(stack.getItem()); }
    public boolean isEmpty() { return item == Items.AIR; }
    public ItemStack toStack(int count) { return new ItemStack(item, count); }
    public int getMaxStackSize() { return toStack(1).getMaxStackSize(); }
}
