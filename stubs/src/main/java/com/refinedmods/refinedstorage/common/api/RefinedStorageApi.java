// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.common.api;

import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.api.autocrafting.*;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.common.api.support.network.*;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import com.refinedmods.refinedstorage.common.api.upgrade.UpgradeRegistry;
import com.refinedmods.refinedstorage.common.api.wirelesstransmitter.WirelessTransmitterRangeModifier;
import java.util.*;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class RefinedStorageApi {
    public static final RefinedStorageApi INSTANCE = new RefinedStorageApi();
    private final UpgradeRegistry upgradeRegistry = new UpgradeRegistry();
    private final List<WirelessTransmitterRangeModifier> rangeModifiers = new ArrayList<>();

    public InWorldNetworkNodeContainer.Builder createNetworkNodeContainer(BlockEntity blockEntity, AbstractNetworkNode node) {
        return new InWorldNetworkNodeContainer.Builder(blockEntity, node);
    }

    public NetworkNodeContainerProvider createNetworkNodeContainerProvider() { return new NetworkNodeContainerProvider(); }

    /** A pattern item's custom data: id, in, n (ingredient count), out, m (output count). */
    public Optional<Pattern> getPattern(ItemStack stack, Level level) {
        CompoundTag t = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Any stack whose custom data has a non-empty "out" string counts as a pattern here, with
        // one ingredient and one output; RS2 instead reads patterns from its own pattern items'
        // data components, which can hold several inputs and outputs.
        return t.getStringOr("out", "").isEmpty() ? Optional.empty() : Optional.of(new Pattern(UUID.fromString(t.getStringOr("id", "")),
                PatternLayout.external(List.of(new Ingredient(t.getIntOr("n", 1), List.of(item(t, "in")))), List.of(new ResourceAmount(item(t, "out"), t.getIntOr("m", 1))))));
    }

    private static ItemResource item(CompoundTag t, String key) { return new ItemResource(BuiltInRegistries.ITEM.getValue(Identifier.parse(t.getStringOr(key, "")))); }

    public UpgradeRegistry getUpgradeRegistry() { return upgradeRegistry; }

    public void addWirelessTransmitterRangeModifier(WirelessTransmitterRangeModifier modifier) { rangeModifiers.add(modifier); }

    /** All modifiers, applied from the lowest priority to the highest. */
    public WirelessTransmitterRangeModifier getWirelessTransmitterRangeModifier() {
        return (state, range) -> {
            for (WirelessTransmitterRangeModifier m : rangeModifiers.stream()
                    .sorted(Comparator.comparingInt(WirelessTransmitterRangeModifier::getPriority)).toList()) {
                range = m.modifyRange(state, range);
            }
            return range;
        };
    }
}
