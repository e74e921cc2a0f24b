// Stand-in for the host (NeoForge): a capability looked up on item stacks.
package net.neoforged.neoforge.capabilities;

import java.util.*;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.*;

public final class ItemCapability<T, C> {
    final Map<Item, ICapabilityProvider<ItemStack, C, T>> providers = new HashMap<>();
    public static <T> ItemCapability<T, Void> createVoid(Identifier name, Class<T> type) { return new ItemCapability<>(); }
    public T getCapability(ItemStack stack, C context) {
        var p = providers.get(stack.getItem());
        return p == null ? null : p.getCapability(stack, context);
    }
}
