/*
 * Registers the bridge block, its item, the block entity type and the trupe creative tab through
 * deferred registers in the trupemod namespace, and adds capability registration so both storage
 * mods can find the entity. The holders resolve only after init has attached the registers to the
 * mod event bus, so init must run before the registry events fire.
 */
package br.com.torsania.trupemod.integration.storagebridge;

import appeng.api.AECapabilities;

import br.com.torsania.trupemod.TrupeMod;

import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class StorageBridgeBootstrap {

    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("trupemod");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("trupemod");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE,
            "trupemod");
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            "trupemod");

    /**
     * A metal-coloured block with hardness 3 and blast resistance 6 that drops only when mined
     * with the correct tool.
     */
    public static final DeferredBlock<StorageBridgeBlock> BLOCK = BLOCKS.registerBlock(
            StorageBridgeIds.BLOCK_NAME,
            StorageBridgeBlock::new,
            p -> p.mapColor(MapColor.METAL).strength(3.0f, 6.0f).requiresCorrectToolForDrops());

    public static final DeferredHolder<Item, BlockItem> ITEM = ITEMS.registerSimpleBlockItem(
            StorageBridgeIds.BLOCK_NAME,
            BLOCK);

    /**
     * The tab is registered as trupe. TrupeRsUpgradeBootstrap adds its upgrade to the tab by that
     * key, while this builder itself lists only the bridge item.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATIVE_TAB = CREATIVE_TABS.register(
            "trupe",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.trupemod"))
                    .icon(() -> new ItemStack(ITEM.get()))
                    .displayItems((params, output) -> output.accept(ITEM.get()))
                    .build());

    /**
     * The block is resolved only when the type is built, after blocks have been registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StorageBridgeBlockEntity>> BLOCK_ENTITY =
            BLOCK_ENTITIES.register(
                    StorageBridgeIds.BLOCK_NAME,
                    () -> new BlockEntityType<>(
                            StorageBridgeBlockEntity::new,
                            false,
                            BLOCK.get()));

    private StorageBridgeBootstrap() {
    }

    public static void init(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
        // Capabilities are hooked through the mod bus event, which fires after the block entity
        // type exists.
        modEventBus.addListener(StorageBridgeBootstrap::registerCapabilities);
        TrupeMod.LOGGER.info("Ponte AE2/Refined Storage registrada.");
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // RS finds the entity's node containers through this capability on any side.
        event.registerBlockEntity(
                RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability(),
                BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getContainerProvider());

        // AE2 finds the grid node host through this capability, and the entity itself is returned
        // for every side.
        event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity);
    }
}
