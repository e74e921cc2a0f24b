// Stand-in for the host (NeoForge): an anvil's inputs changed; listeners may set the output and costs.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class AnvilUpdateEvent extends Event implements ICancellableEvent {
    private final ItemStack left;
    private final ItemStack right;
    private final String name;
    private ItemStack output = ItemStack.EMPTY;
    private int xpCost;
    private int materialCost;

    /**
     * The player argument is dropped; NeoForge's event keeps it and returns it from getPlayer.
     */
    public AnvilUpdateEvent(ItemStack left, ItemStack right, String name, int xpCost, Player player) {
        this.left = left;
        this.right = right;
        this.name = name;
        this.xpCost = xpCost;
    }

    public ItemStack getLeft() { return left; }
    public ItemStack getRight() { return right; }
    public String getName() { return name; }
    public ItemStack getOutput() { return output; }
    public void setOutput(ItemStack output) { this.output = output; }
    public int getXpCost() { return xpCost; }
    public void setXpCost(int cost) { xpCost = cost; }
    public int getMaterialCost() { return materialCost; }
    public void setMaterialCost(int cost) { materialCost = cost; }
}
