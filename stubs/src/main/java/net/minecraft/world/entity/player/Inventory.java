// Stand-in for the host (Minecraft): a player's 36 slots (0-8 hotbar) plus armour (36-39) and offhand (40).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final EquipmentSlot[] EXTRA = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
        EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) { this.player = player; }
    public ItemStack getSelectedItem() { return items.get(selected); }
    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) { throw new IllegalArgumentException("Invalid selected slot"); }
        selected = slot;
    }

    public void setSelectedItem(ItemStack stack) { items.set(selected, stack); }

    public int getContainerSize() { return INVENTORY_SIZE + EXTRA.length; }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) { return items.get(slot); }
        int e = slot - INVENTORY_SIZE;
        return e >= 0 && e < EXTRA.length ? player.getItemBySlot(EXTRA[e]) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else { player.setItemSlot(EXTRA[slot - INVENTORY_SIZE], stack); }
    }

    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (items.get(i).isEmpty()) { return i; }
        }
        return -1;
    }

    /** Merges the stack into matching slots, then empty ones; the stack's count drops by what was taken. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) { return false; }
        int before = stack.getCount();
        // Merges in slot order only; Minecraft first tries the selected hotbar slot and the
        // offhand before the other slots.
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack cur = items.get(i);
            if (!cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, stack)) {
                int move = Math.min(stack.getCount(), cur.getMaxStackSize() - cur.getCount());
                cur.grow(move);
                stack.shrink(move);
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) { break; }
            items.set(free, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
        }
        return stack.getCount() < before;
    }
}
