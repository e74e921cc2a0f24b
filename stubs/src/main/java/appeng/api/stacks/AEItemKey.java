// Stand-in for the host (AE2): an item kind (items here carry no component patch).
package appeng.api.stacks;

import net.minecraft.world.item.*;

/**
 * Keys are equal whenever their items match, whereas AE2 also compares data components.
 */
public final class AEItemKey extends AEKey {
    private static final AEKeyType TYPE = new AEKeyType(8);
    private final Item item;

    private AEItemKey(Item item) { this.item = item; }

    public static AEItemKey of(ItemStack stack) { return stack.isEmpty() ? null : new AEItemKey(stack.getItem()); }

    public ItemStack toStack() { return new ItemStack(item); }
    public ItemStack toStack(int count) { return new ItemStack(item, count); }

    @Override public AEKeyType getType() { return TYPE; }
    @Override public boolean equals(Object o) { return o instanceof AEItemKey k && k.item == item; }
    @Override public int hashCode() { return item.hashCode(); }
    @Override public String toString() { return item.toString(); }
}
