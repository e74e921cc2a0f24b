/*
 * Takes over the anvil result when a damaged item is repaired with its repair material or with a
 * non-enchanted copy of itself. It sets the result only when the computed level cost falls between
 * 40 and the configured MAX_COST; otherwise the event is left as it was. The cost is the prior
 * work of both inputs, plus one per material unit used or two for a copy, plus one for a rename.
 * The result's repair cost becomes twice the larger prior work plus one.
 */
package br.com.torsania.trupemod.enchant;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

/** Allows anvil repairs that vanilla calls "too expensive" (40+ levels) up to MAX_COST; cheaper ones stay vanilla's. */
public final class UncappedAnvilHandler {
    private static final int VANILLA_TOO_EXPENSIVE = 40;

    @SubscribeEvent
    public void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        if (left.isEmpty() || right.isEmpty() || !left.isDamageableItem() || !left.isDamaged()) {
            return;
        }
        // Combining with an enchanted copy would need enchantment merging; vanilla keeps that case.
        boolean sameItem = left.is(right.getItem()) && !right.isEnchanted();
        boolean material = !sameItem && left.isValidRepairItem(right);
        if (!sameItem && !material) {
            return;
        }
        int leftWork = left.getOrDefault(DataComponents.REPAIR_COST, 0);
        int rightWork = right.getOrDefault(DataComponents.REPAIR_COST, 0);
        int cost = leftWork + rightWork;
        int used = 0;
        ItemStack result = left.copy();
        if (material) {
            // Each material unit restores a quarter of the durability and costs one level.
            int step = Math.max(1, left.getMaxDamage() / 4);
            // The step is at least 1 even for a max damage under 4. The loop stops when material
            // runs out or durability is full, e.g. max 250 (step 62) at 200 damage goes 138, 76,
            // 14, 0 and uses 4 units.
            while (used < right.getCount() && result.getDamageValue() > 0) {
                result.setDamageValue(Math.max(0, result.getDamageValue() - step));
                used++;
                cost++;
            }
        } else {
            // Restores the copy's remaining durability plus 12% of the left item's max, e.g. a
            // 250-max copy at 100 damage restores 150 + 30 = 180.
            int restored = right.getMaxDamage() - right.getDamageValue() + left.getMaxDamage() * 12 / 100;
            result.setDamageValue(Math.max(0, result.getDamageValue() - restored));
            used = 1;
            cost += 2;
        }
        String name = event.getName();
        if (name != null && !name.isBlank() && !name.equals(left.getHoverName().getString())) {
            result.set(DataComponents.CUSTOM_NAME, Component.literal(name));
            cost++;
        }
        // A cost under 40 or over MAX_COST sets no output here, so the event keeps whatever
        // vanilla decided.
        if (cost < VANILLA_TOO_EXPENSIVE || cost > TrupeAnvilConfig.MAX_COST.get()) {
            return;
        }
        // For example, prior work of 3 and 1 gives the result a repair cost of 7.
        result.set(DataComponents.REPAIR_COST, Math.max(leftWork, rightWork) * 2 + 1);
        event.setOutput(result);
        event.setXpCost(cost);
        event.setMaterialCost(used);
    }
}
