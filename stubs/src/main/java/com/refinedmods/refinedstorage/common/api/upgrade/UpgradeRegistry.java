// Stand-in for the host (RS2): which upgrades each destination accepts, and how many.
package com.refinedmods.refinedstorage.common.api.upgrade;

import com.refinedmods.refinedstorage.common.upgrade.UpgradeDestinations;
import java.util.*;
import net.minecraft.world.item.Item;

public final class UpgradeRegistry {
    private final Map<UpgradeDestinations, Map<Item, Integer>> destinations = new EnumMap<>(UpgradeDestinations.class);

    public DestinationBuilder forDestination(UpgradeDestinations destination) {
        return new DestinationBuilder(destinations.computeIfAbsent(destination, d -> new LinkedHashMap<>()));
    }

    /** Host: how many the destination takes (0 = none). */
    public int getMaxAmount(UpgradeDestinations destination, Item item) {
        return destinations.getOrDefault(destination, Map.of()).getOrDefault(item, 0);
    }

    public record DestinationBuilder(Map<Item, Integer> upgrades) {
        public DestinationBuilder add(Item item, int maxAmount) {
            upgrades.put(item, maxAmount);
            return this;
        }
    }
}
