// Stand-in for the host (Minecraft): a menu's slots; shift-clicks move stacks between them.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final MenuType<?> menuType;
    public final int containerId;
    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }
    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }
    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);
    /**
     * Empty here; Minecraft hands back the stack still held on the cursor.
     */
    public void removed(Player player) {
    }
    public boolean clickMenuButton(Player player, int id) { return false; }
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot s = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack in = s.getItem();
                // Capped by the stack limit, not the slot's; Minecraft stops after one empty slot.
                int n = Math.min(stack.getCount(), stack.getMaxStackSize() - in.getCount());
                if (n > 0 && (pass == 0 ? !in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack) : in.isEmpty() && s.mayPlace(stack))) {
                    s.set(stack.copyWithCount(in.getCount() + n));
                    stack.shrink(n);
                    moved = true;
                }
            }
        }
        return moved;
    }
}
