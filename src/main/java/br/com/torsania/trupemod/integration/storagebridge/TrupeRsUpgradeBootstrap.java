/*
 * Registers the range upgrade item and adds it to the creative tab keyed trupemod:trupe. During
 * common setup it makes the item a wireless transmitter upgrade and adds the range modifier. init
 * must be given the mod event bus, so that the item register and both listeners are attached.
 */
package br.com.torsania.trupemod.integration.storagebridge;

import br.com.torsania.trupemod.TrupeMod;

import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.upgrade.UpgradeDestinations;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registra o Trupe Range Upgrade, um upgrade RS para o wireless transmitter.
 */
public final class TrupeRsUpgradeBootstrap {

    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("trupemod");

    /**
     * Properties pass through unchanged here, because the item constructor itself limits stacks to
     * one.
     */
    public static final DeferredItem<Item> TRUPE_RANGE_UPGRADE = ITEMS.registerItem(
            "trupe_range_upgrade",
            TrupeRangeUpgradeItem::new,
            p -> p);

    private TrupeRsUpgradeBootstrap() {
    }

    /**
     * Key of the tab registered by StorageBridgeBootstrap. Only that tab receives the upgrade.
     */
    private static final ResourceKey<CreativeModeTab> TRUPE_TAB =
            ResourceKey.create(
                    Registries.CREATIVE_MODE_TAB,
                    Identifier.fromNamespaceAndPath("trupemod", "trupe"));

    public static void init(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(TrupeRsUpgradeBootstrap::onCommonSetup);
        modEventBus.addListener(TrupeRsUpgradeBootstrap::addCreativeEntries);
        TrupeMod.LOGGER.info("Trupe Range Upgrade (RS) registrado.");
    }

    private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(TRUPE_TAB)) {
            event.accept(TRUPE_RANGE_UPGRADE);
        }
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the RS registrations on the main thread after the parallel setup stage,
        // when the item holder is already filled.
        event.enqueueWork(() -> {
            // The wireless transmitter accepts the upgrade with an amount of 1, and the range
            // modifier is added once per setup.
            RefinedStorageApi.INSTANCE.getUpgradeRegistry().forDestination(UpgradeDestinations.WIRELESS_TRANSMITTER)
                    .add(TRUPE_RANGE_UPGRADE.get(), 1);
            RefinedStorageApi.INSTANCE.addWirelessTransmitterRangeModifier(new TrupeWirelessRangeModifier());
        });
    }

    public static Item getTrupeRangeUpgrade() {
        return TRUPE_RANGE_UPGRADE.get();
    }
}
