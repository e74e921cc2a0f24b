/*
 * Menu for one conduit face's pattern storage: a 256-slot backing container shown through a 9×6
 * view the player scrolls by rows. The view holds copies of the backing stacks. scrollTo writes
 * the view back before moving the window and then reloads it, and removed writes it back and, on
 * the server, asks TrupeRsStorageNodeData to refresh the conduit's patterns. On the client the
 * buffer constructor reads the position and face and uses a fresh, empty backing. quickMoveStack
 * relies on the slot layout: view slots 0–53, main inventory 54–80, hotbar 81–89.
 */
package br.com.torsania.trupemod.integration.enderio.rsconduit.autocrafter;

import br.com.torsania.trupemod.integration.enderio.rsconduit.TrupeRsStorageNodeData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu for a conduit face's pattern storage — backing storage is 256 RS-pattern
 * slots. The view container projects a window of rows from the backing based
 * on the scroll row, and only accepts RS patterns.
 */
public class TrupeConduitAutocrafterMenu extends AbstractContainerMenu {

    /**
     * The 256 slots give (256 + 8) / 9 = 29 rows, so the highest scroll row is 29 − 6 = 23. That
     * window covers backing indices 207–260, and indices 256–260 show as empty.
     */
    public static final int PATTERN_SLOTS  = 256;
    public static final int COLUMNS        = 9;
    public static final int VISIBLE_ROWS   = 6;

    private static final int VISIBLE_SLOTS = COLUMNS * VISIBLE_ROWS;

    private final BlockPos conduitPos;
    private final Direction face;
    private final SimpleContainer patternContainer;
    private final SimpleContainer viewContainer = new SimpleContainer(VISIBLE_SLOTS);
    private int scrollRow = 0;

    /**
     * Client-side constructor. The position and face are read in the order the server wrote them,
     * and the backing starts empty.
     */
    public TrupeConduitAutocrafterMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        this(containerId, playerInv, buf.readBlockPos(),
            buf.readEnum(Direction.class), new SimpleContainer(PATTERN_SLOTS));
    }

    public TrupeConduitAutocrafterMenu(int containerId,
                                       Inventory playerInv,
                                       BlockPos conduitPos,
                                       Direction face,
                                       SimpleContainer patternContainer) {
        super(TrupeConduitAutocrafterMenuType.MENU_TYPE.get(), containerId);
        this.conduitPos = conduitPos;
        this.face = face;
        this.patternContainer = patternContainer;

        // View slots sit on an 18-pixel grid starting at x 8, y 18, and each one accepts only
        // patterns.
        for (int i = 0; i < VISIBLE_SLOTS; i++) {
            int col = i % COLUMNS;
            int row = i / COLUMNS;
            this.addSlot(new PatternOnlySlot(viewContainer, i, 8 + col * 18, 18 + row * 18));
        }

        int playerInvY = 140;
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Player inventory indices 9–35 form the three main rows, and 0–8 form the hotbar
                // placed 58 pixels lower.
                this.addSlot(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, playerInvY + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            this.addSlot(new Slot(playerInv, col, 8 + col * 18, playerInvY + 58));
        }

        // Fills the view from the backing at scroll row 0.
        syncViewFromBacking();
    }

    /** Checks by registry id whether the stack is a Refined Storage pattern. */
    public static boolean isRsPattern(ItemStack stack) {
        if (stack.isEmpty()) return false;
        try {
            Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            return "refinedstorage".equals(id.getNamespace()) && "pattern".equals(id.getPath());
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The row is clamped to 0..23, so scrollTo(40) gives 23 and scrollTo(-3) gives 0. Syncing
     * happens only when the row actually changes, and the view is saved under the old row before
     * the window moves.
     */
    public void scrollTo(int row) {
        int maxRow = Math.max(0, getTotalRows() - VISIBLE_ROWS);
        int newRow = Math.max(0, Math.min(row, maxRow));
        if (newRow != scrollRow) {
            syncBackingFromView();
            scrollRow = newRow;
            syncViewFromBacking();
        }
    }

    private void syncViewFromBacking() {
        for (int i = 0; i < VISIBLE_SLOTS; i++) {
            int backingIndex = scrollRow * COLUMNS + i;
            if (backingIndex < PATTERN_SLOTS) {
                // Copies keep the view and the backing from sharing stack objects. Edits in the
                // view reach the backing only through syncBackingFromView.
                viewContainer.setItem(i, patternContainer.getItem(backingIndex).copy());
            } else {
                viewContainer.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    private void syncBackingFromView() {
        for (int i = 0; i < VISIBLE_SLOTS; i++) {
            int backingIndex = scrollRow * COLUMNS + i;
            // Slots past the end of the backing are skipped, so anything in them is not stored.
            if (backingIndex < PATTERN_SLOTS) {
                patternContainer.setItem(backingIndex, viewContainer.getItem(i).copy());
            }
        }
    }

    public void flushViewToBacking() {
        syncBackingFromView();
    }

    public int getScrollRow() { return scrollRow; }
    public int getTotalRows() { return (PATTERN_SLOTS + COLUMNS - 1) / COLUMNS; }
    public BlockPos getConduitPos() { return conduitPos; }
    public Direction getFace() { return face; }
    public SimpleContainer getPatternContainer() { return patternContainer; }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot.hasItem()) {
            ItemStack slotStack = slot.getItem();
            result = slotStack.copy();
            if (slotIndex < VISIBLE_SLOTS) {
                if (!this.moveItemStackTo(slotStack, VISIBLE_SLOTS, this.slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else {
                if (!isRsPattern(slotStack)) {
                    return ItemStack.EMPTY;
                }
                if (!this.moveItemStackTo(slotStack, 0, VISIBLE_SLOTS, false)) {
                    return ItemStack.EMPTY;
                }
            }
            if (slotStack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }
        return result;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The button id is treated as the target row, and the click is always reported as handled.
        scrollTo(id);
        return true;
    }

    @Override
    public void removed(Player player) {
        // The view is saved before closing so that edits in the visible window are kept. The
        // pattern refresh runs only on the server.
        syncBackingFromView();
        super.removed(player);
        if (!player.level().isClientSide()) {
            TrupeRsStorageNodeData.triggerPatternRefresh(player.level(), conduitPos);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared, so the menu stays open within 8 blocks of the conduit block's centre.
        return player.distanceToSqr(
            conduitPos.getX() + 0.5, conduitPos.getY() + 0.5, conduitPos.getZ() + 0.5) <= 64.0;
    }

    private static class PatternOnlySlot extends Slot {
        public PatternOnlySlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return isRsPattern(stack);
        }
    }
}
