/*
 * Moves items each tick between a block inventory attached to an Ender IO conduit connection and a
 * Refined Storage network, an AE2 ME storage, or both, found through blocks next to the conduit
 * node. tickBlockConnection is the entry point: it checks the node, resolves both storages and the
 * chest's item handler, then runs the network-to-chest direction and afterwards the
 * chest-to-network direction, each under its own gate. The four transfer methods each cap their
 * own movement at TRANSFER_RATE items per call. The two network-to-chest methods also cap how many
 * storage entries they visit and share SCAN_START to resume a capped walk on the next tick. Each
 * move is sized by a simulation or a probe transaction before anything is changed, and the chest
 * side is committed or topped back up according to what the storage side really accepted or gave.
 */
package br.com.torsania.trupemod.integration.enderio.rsconduit;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;

import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.conduits.ConduitRedstoneSignalAware;
import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;
import com.enderio.enderio.api.conduits.connection.path.ConduitConnectionPath;
import com.enderio.enderio.api.conduits.network.ConduitNetwork;
import com.enderio.enderio.api.conduits.network.node.ConduitNode;
import com.enderio.enderio.api.filter.ItemFilter;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.node.NetworkNode;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;
import com.refinedmods.refinedstorage.neoforge.RefinedStorageNeoForgeApiImpl;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
public final class TrupeRsStorageTransfer {

    /**
     * Item cap for one call of a transfer method. Each method keeps its own counter, so one tick
     * can move up to 64 items from RS and another 64 from AE2 into the same chest, and likewise in
     * the other direction.
     */
    private static final int TRANSFER_RATE = 64;
    /**
     * Caps how many storage entries one insert pass visits per tick. Skipped entries (non-items,
     * filtered out, no room) count toward it too, so a large network is never walked in full in
     * one tick. The next pass over that storage resumes where a capped pass stopped.
     */
    private static final int MAX_STORAGE_SCAN_PER_TICK = 48;
    /**
     * Resume position per storage object for the capped network-to-chest walks, shared by the RS
     * and AE2 paths. Weak keys let an entry disappear once its storage object is no longer
     * referenced. The value is a position in the storage's iteration order, not a reference to a
     * particular entry.
     */
    private static final Map<Object, Integer> SCAN_START = new WeakHashMap<>();

    private TrupeRsStorageTransfer() {
    }

    /**
     * Per-tick driver for one chest face. It returns early at each missing prerequisite: an
     * unloaded or non-ticking node, inaccessible node data, neither storage found, or no item
     * handler on the connected side. Storages are resolved again on every call rather than cached
     * here; pathCache is only handed on to the chest-route check.
     */
    public static void tickBlockConnection(
            ServerLevel level,
            ConduitNetwork network,
            ConduitBlockConnection connection,
            Map<ConduitBlockConnection, List<ConduitConnectionPath>> pathCache
    ) {
        ConduitNode node = connection.node();
        if (!node.isLoaded() || !node.isTicking()) {
            return;
        }

        TrupeRsStorageNodeData nodeData = node.getOrCreateNodeData(TrupeRsStorageNodeData.TYPE);
        // Initialization is tried only while the data is not yet accessible, and accessibility is
        // checked again afterwards because initialization can still leave it inaccessible.
        if (!nodeData.isAccessible()) {
            nodeData.ensureInitialized(node, level, node.pos());
        }

        if (!nodeData.isAccessible()) {
            return;
        }

        StorageNetworkComponent rsStorage = resolveStorage(nodeData, node, level, node.pos());
        MEStorage aeStorage = resolveAeStorage(node, level, node.pos());
        if (rsStorage == null && aeStorage == null) {
            return;
        }

        ResourceHandler<ItemResource> itemHandler =
                connection.getSidedCapability(Capabilities.Item.BLOCK);
        if (itemHandler == null) {
            return;
        }

        TrupeRsStorageConnectionConfig config =
                connection.connectionConfig(TrupeRsStorageConnectionConfig.TYPE);
        // Bound to this chest node's redstone signal. The network scans further down also test
        // other faces' configs against this same signal.
        ConduitRedstoneSignalAware redstone = node::hasRedstoneSignal;

        Direction chestSide = connection.connectionSide();

        // Network-to-chest runs when this face allows insert itself, or when any RS export face
        // elsewhere in the network has extract enabled. RS is served before AE2, and the two share
        // the same filter.
        if (canPullFromNetworkToChest(level, network, node, chestSide, config, redstone)) {
            ItemFilter insertFilter = resolveRsToChestFilter(level, network, connection, config, redstone);

            if (rsStorage != null) {
                insertFromRsIntoChest(rsStorage, itemHandler, insertFilter);
            }
            if (aeStorage != null) {
                insertFromAe2IntoChest(aeStorage, IActionSource.empty(), itemHandler, insertFilter);
            }
        }

        // Chest-to-network runs only if this face allows extract and no chest-to-chest insert
        // route exists for it, so items that have such a route are left for it instead of being
        // stored.
        if (config.canExtract(redstone)
                && !TrupeRsStorageChestTransfer.hasChestInsertRoute(network, connection, redstone, pathCache)) {
            ItemFilter chestFilter = filterFromSlot(connection.inventory(), TrupeRsStorageConduit.EXTRACT_FILTER_SLOT);
            if (rsStorage != null) {
                extractFromChestIntoRs(rsStorage, itemHandler, chestFilter);
            }
            if (aeStorage != null) {
                extractFromChestIntoAe2(aeStorage, IActionSource.empty(), itemHandler, chestFilter);
            }
        }
    }

    /**
     * A true result from the chest face's own insert setting makes the network scan unnecessary;
     * otherwise the answer comes from the scan.
     */
    private static boolean canPullFromNetworkToChest(
            ServerLevel level,
            ConduitNetwork network,
            ConduitNode node,
            Direction chestSide,
            TrupeRsStorageConnectionConfig chestConfig,
            ConduitRedstoneSignalAware redstone) {
        if (chestConfig.canInsert(redstone)) {
            return true;
        }

        return hasRsExtractEnabledInNetwork(level, network, redstone);
    }

    /**
     * Picks the filter for network-to-chest moves: this face's insert-slot filter wins; otherwise
     * the first extract filter found on an enabled RS export face. Null means items are not
     * filtered.
     */
    private static @Nullable ItemFilter resolveRsToChestFilter(
            ServerLevel level,
            ConduitNetwork network,
            ConduitBlockConnection chestConnection,
            TrupeRsStorageConnectionConfig chestConfig,
            ConduitRedstoneSignalAware redstone) {
        ItemFilter chestInsertFilter = filterFromSlot(chestConnection.inventory(), TrupeRsStorageConduit.INSERT_FILTER_SLOT);
        if (chestInsertFilter != null) {
            return chestInsertFilter;
        }

        return findRsExtractFilterInNetwork(level, network, redstone);
    }

    /**
     * A face qualifies when its node carries the RS storage conduit, it is an export source face,
     * and its config allows extract under this chest node's redstone signal.
     */
    private static boolean hasRsExtractEnabledInNetwork(
            ServerLevel level,
            ConduitNetwork network,
            ConduitRedstoneSignalAware redstone) {
        for (ConduitBlockConnection connection : network.blockConnections()) {
            if (!isTrupeRsStorageNode(connection.node())) {
                continue;
            }
            if (!isRsExportSourceFace(level, connection)) {
                continue;
            }

            TrupeRsStorageConnectionConfig faceConfig =
                    connection.connectionConfig(TrupeRsStorageConnectionConfig.TYPE);
            if (faceConfig.canExtract(redstone)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same criteria as the check above, but returns the first extract-slot filter in
     * blockConnections() order. An enabled face with an empty slot is skipped rather than ending
     * the search, so an unfiltered face never cancels a filter found on a later face.
     */
    private static @Nullable ItemFilter findRsExtractFilterInNetwork(
            ServerLevel level,
            ConduitNetwork network,
            ConduitRedstoneSignalAware redstone) {
        for (ConduitBlockConnection connection : network.blockConnections()) {
            if (!isTrupeRsStorageNode(connection.node())) {
                continue;
            }
            if (!isRsExportSourceFace(level, connection)) {
                continue;
            }

            TrupeRsStorageConnectionConfig faceConfig =
                    connection.connectionConfig(TrupeRsStorageConnectionConfig.TYPE);
            if (!faceConfig.canExtract(redstone)) {
                continue;
            }

            ItemFilter filter = filterFromSlot(connection.inventory(), TrupeRsStorageConduit.EXTRACT_FILTER_SLOT);
            if (filter != null) {
                return filter;
            }
        }

        return null;
    }

    /**
     * A face with an item capability is a chest face and is excluded. Otherwise the node must be
     * joined on that side, and either the neighbour exposes the RS container capability or
     * isConnectedTo(side) holds; the latter alone is enough.
     */
    private static boolean isRsExportSourceFace(ServerLevel level, ConduitBlockConnection connection) {
        if (connection.getSidedCapability(Capabilities.Item.BLOCK) != null) {
            return false;
        }

        Direction side = connection.connectionSide();
        ConduitNode node = connection.node();
        if (!node.isConnectedToBlock(side) && !node.isConnectedTo(side)) {
            return false;
        }

        return isRsBlockFace(level, node, side) || node.isConnectedTo(side);
    }

    private static boolean isTrupeRsStorageNode(ConduitNode node) {
        return node.conduit(TrupeRsStorageConduitBootstrap.RS_STORAGE_CONDUIT.get()) != null;
    }

    /**
     * Asks the neighbouring block for the RS container-provider capability on the side facing the
     * conduit.
     */
    private static boolean isRsBlockFace(ServerLevel level, ConduitNode node, Direction direction) {
        if (!node.isConnectedToBlock(direction) && !node.isConnectedTo(direction)) {
            return false;
        }

        BlockCapability<NetworkNodeContainerProvider, Direction> rsCapability =
                RefinedStorageNeoForgeApiImpl.INSTANCE.getNetworkNodeContainerProviderCapability();
        BlockPos neighborPos = node.pos().relative(direction);

        return level.getCapability(rsCapability, neighborPos, direction.getOpposite()) != null;
    }

    /**
     * Returns null for a null inventory, an empty slot, or a stack without the Ender IO filter
     * capability; callers treat null as no filtering.
     */
    private static @Nullable ItemFilter filterFromSlot(@Nullable IItemHandlerModifiable inventory, int slot) {
        if (inventory == null) {
            return null;
        }

        ItemStack filterStack = inventory.getStackInSlot(slot);
        if (filterStack.isEmpty()) {
            return null;
        }

        return filterStack.getCapability(EnderIOCapabilities.ITEM_FILTER);
    }

    /**
     * The network held in the node data is tried first. Otherwise each joined side is checked in
     * Direction.values() order, and the first RS container whose node belongs to a network with a
     * storage component wins. Containers without a node are skipped.
     */
    private static @Nullable StorageNetworkComponent resolveStorage(TrupeRsStorageNodeData nodeData, ConduitNode node,
            ServerLevel level, BlockPos conduitPos) {
        StorageNetworkComponent storage = TrupeRsStorageNetworkAccess.storageOf(nodeData.getNetwork());
        if (storage != null) {
            return storage;
        }

        BlockCapability<NetworkNodeContainerProvider, Direction> rsCapability =
                RefinedStorageNeoForgeApiImpl.INSTANCE.getNetworkNodeContainerProviderCapability();

        for (Direction direction : Direction.values()) {
            if (!node.isConnectedToBlock(direction) && !node.isConnectedTo(direction)) {
                continue;
            }

            BlockPos neighborPos = conduitPos.relative(direction);
            NetworkNodeContainerProvider provider = level.getCapability(
                    rsCapability, neighborPos, direction.getOpposite());

            if (provider != null) {
                for (InWorldNetworkNodeContainer container : provider.getContainers()) {
                    NetworkNode rsNode = container.getNode();
                    if (rsNode == null) {
                        continue;
                    }
                    StorageNetworkComponent neighborStorage =
                            TrupeRsStorageNetworkAccess.storageOf(rsNode.getNetwork());
                    if (neighborStorage != null) {
                        return neighborStorage;
                    }
                }
            }
        }

        return null;
    }

    /**
     * For each joined side, a direct ME storage capability on the neighbour is preferred; failing
     * that, the neighbour's grid node for the facing side leads to its grid's storage inventory.
     * The first hit wins. The host capability is queried with no side, while the grid node is
     * chosen by the side facing the conduit.
     */
    private static @Nullable MEStorage resolveAeStorage(ConduitNode node, ServerLevel level, BlockPos conduitPos) {
        try {
            for (Direction direction : Direction.values()) {
                if (!node.isConnectedToBlock(direction) && !node.isConnectedTo(direction)) {
                    continue;
                }

                BlockPos neighborPos = conduitPos.relative(direction);

                MEStorage direct = level.getCapability(
                        AECapabilities.ME_STORAGE, neighborPos, direction.getOpposite());
                if (direct != null) {
                    return direct;
                }

                IInWorldGridNodeHost host = level.getCapability(
                        AECapabilities.IN_WORLD_GRID_NODE_HOST, neighborPos, null);
                if (host != null) {
                    IGridNode gridNode = host.getGridNode(direction.getOpposite());
                    if (gridNode != null) {
                        IGrid grid = gridNode.getGrid();
                        if (grid != null) {
                            MEStorage storage = grid.getStorageService().getInventory();
                            if (storage != null) {
                                return storage;
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
            // Any failure while querying AE2 is treated as no storage.
        }

        return null;
    }


    /**
     * Walks chest slots in order until 64 items have moved. For each slot it simulates an RS
     * insert to size the move, extracts inside a root transaction, and then inserts for real.
     */
    private static void extractFromChestIntoRs(
            StorageNetworkComponent storage,
            ResourceHandler<ItemResource> itemHandler,
            @Nullable ItemFilter filter
    ) {
        int movedThisTick = 0;

        for (int slot = 0; slot < itemHandler.size() && movedThisTick < TRANSFER_RATE; slot++) {
            ItemResource resource = itemHandler.getResource(slot);
            if (resource.isEmpty()) {
                continue;
            }

            int amount = itemHandler.getAmountAsInt(slot);
            if (amount <= 0) {
                continue;
            }

            // The filter is tested against a one-item copy of the slot's resource.
            if (filter != null && !matchesFilter(itemHandler, resource.toStack(1), filter)) {
                continue;
            }

            // Example: a slot with 40 items and 30 already moved gives min(40, 34) = 34. The
            // simulated stack is also clamped to the item's max stack size, while the real move is
            // limited by maxMove and the room RS reports.
            int maxMove = Math.min(amount, TRANSFER_RATE - movedThisTick);
            ItemStack template = resource.toStack(Math.min(maxMove, resource.getMaxStackSize()));
            long rsRoom = TrupeRsStorageNetworkAccess.insertDirect(storage, template, Action.SIMULATE);
            if (rsRoom <= 0) {
                continue;
            }

            int toMove = (int) Math.min(maxMove, rsRoom);
            try (Transaction transaction = Transaction.openRoot()) {
                int extracted = itemHandler.extract(resource, toMove, transaction);
                if (extracted <= 0) {
                    // Continuing out of the try block closes the transaction uncommitted, which
                    // aborts the chest extraction.
                    continue;
                }

                ItemStack moved = resource.toStack(extracted);
                long inserted = TrupeRsStorageNetworkAccess.insertDirect(storage, moved, Action.EXECUTE);
                // The chest side commits only when RS accepted the whole extracted amount; a partial
                // insert is taken back out of RS.
                if (inserted >= extracted) {
                    transaction.commit();
                    movedThisTick += extracted;
                } else {
                    // No commit follows, so closing the transaction also returns the extracted
                    // items to the chest.
                    TrupeRsStorageNetworkAccess.extract(storage, moved, inserted, Action.EXECUTE);
                }
            }
        }
    }

    /**
     * Walks RS entries from the saved start, probing chest room, simulating the RS extract, then
     * inserting into the chest and extracting from RS for real.
     */
    private static void insertFromRsIntoChest(
            StorageNetworkComponent storage,
            ResourceHandler<ItemResource> itemHandler,
            @Nullable ItemFilter filter
    ) {
        int movedThisTick = 0;
        int scanned = 0;
        int index = 0, start = SCAN_START.getOrDefault(storage, 0);
        // The saved position is consumed here and only stored again if this pass is capped, so a
        // pass that reaches the end starts from zero next time. A start beyond the current entry
        // count likewise skips everything and resets.
        SCAN_START.remove(storage);

        for (ResourceAmount entry : storage.getAll()) {
            // Entries before the start are skipped without counting toward the scan cap.
            if (index++ < start) {
                continue;
            }
            // Capped by items moved, the next pass repeats the same window from the old start.
            // Capped by scanning, it resumes at the entry that hit the cap. Example: start 0; the
            // 49th entry makes index 49 while scanned is already 48, so 48 is stored, and next
            // time entries 0 to 47 are skipped.
            if (movedThisTick >= TRANSFER_RATE || scanned++ >= MAX_STORAGE_SCAN_PER_TICK) {
                SCAN_START.put(storage, movedThisTick >= TRANSFER_RATE ? start : index - 1);
                break;
            }

            // Only RS item resources are moved; every other resource type is skipped but still
            // counted as scanned.
            if (!(entry.resource() instanceof com.refinedmods.refinedstorage.common.support.resource.ItemResource rsResource)) {
                continue;
            }

            if (entry.amount() <= 0) {
                continue;
            }

            ItemStack template = rsResource.toItemStack(1);
            if (filter != null && !matchesFilter(itemHandler, template, filter)) {
                continue;
            }

            ResourceKey rsKey = rsResource;
            // The long amount is clamped to what is left of the 64-item budget before narrowing to
            // int.
            int maxPull = (int) Math.min(entry.amount(), TRANSFER_RATE - movedThisTick);
            ItemStack moveStack = rsResource.toItemStack(maxPull);
            ItemResource neoResource = ItemResource.of(moveStack);
            int toPull;

            // The probe inserts and is closed uncommitted, so it only measures how many items the
            // chest would accept.
            try (Transaction probe = Transaction.openRoot()) {
                int chestRoom = itemHandler.insert(neoResource, maxPull, probe);
                if (chestRoom <= 0) {
                    continue;
                }
                toPull = chestRoom;
            }

            // If the entry's own key yields nothing, the one-item stack is tried instead; when
            // that works, the key rebuilt from that stack is used for the real extraction.
            long canPull = TrupeRsStorageNetworkAccess.extract(storage, rsKey, toPull, Action.SIMULATE);
            if (canPull <= 0) {
                canPull = TrupeRsStorageNetworkAccess.extract(storage, template, toPull, Action.SIMULATE);
                if (canPull <= 0) {
                    continue;
                }
                rsKey = com.refinedmods.refinedstorage.common.support.resource.ItemResource.ofItemStack(template);
            }

            toPull = (int) Math.min(toPull, canPull);

            ItemStack pulledStack = rsResource.toItemStack(toPull);
            ItemResource pulledResource = ItemResource.of(pulledStack);
            // The chest insert is staged first and committed only if RS really gives up at least
            // as many items. Otherwise closing the transaction aborts the chest insert.
            try (Transaction transaction = Transaction.openRoot()) {
                int inserted = itemHandler.insert(pulledResource, toPull, transaction);
                if (inserted <= 0) {
                    continue;
                }

                long pulled = TrupeRsStorageNetworkAccess.extract(
                        storage, rsKey, inserted, Action.EXECUTE);
                if (pulled >= inserted) {
                    transaction.commit();
                    movedThisTick += inserted;
                }
            }
        }
    }

    /**
     * Same capped, resumable walk as the RS path, but AE2 items are taken out with MODULATE before
     * the chest insert, and any remainder is inserted back into AE2.
     */
    private static void insertFromAe2IntoChest(
            MEStorage aeStorage,
            IActionSource aeSource,
            ResourceHandler<ItemResource> itemHandler,
            @Nullable ItemFilter filter
    ) {
        int movedThisTick = 0;
        int scanned = 0;

        int index = 0, start = SCAN_START.getOrDefault(aeStorage, 0);
        SCAN_START.remove(aeStorage);

        for (Object2LongMap.Entry<AEKey> entry : TrupeAe2StorageNetworkAccess.getAvailableStacks(aeStorage)) {
            if (index++ < start) {
                continue;
            }
            if (movedThisTick >= TRANSFER_RATE || scanned++ >= MAX_STORAGE_SCAN_PER_TICK) {
                SCAN_START.put(aeStorage, movedThisTick >= TRANSFER_RATE ? start : index - 1);
                break;
            }

            AEKey aeKey = entry.getKey();
            if (!(aeKey instanceof AEItemKey aeItemKey)) {
                continue;
            }

            long aeAmount = entry.getLongValue();
            if (aeAmount <= 0) {
                continue;
            }

            // Used both for the filter test and as the resource for the chest-room probe.
            ItemStack template = aeItemKey.toStack();
            if (filter != null && !matchesFilter(itemHandler, template, filter)) {
                continue;
            }

            int maxPull = (int) Math.min(aeAmount, TRANSFER_RATE - movedThisTick);
            ItemResource neoResource = ItemResource.of(template);
            int toPull;
            // Probe only: closed uncommitted, it measures chest room without keeping anything.
            try (Transaction probe = Transaction.openRoot()) {
                int chestRoom = itemHandler.insert(neoResource, maxPull, probe);
                if (chestRoom <= 0) continue;
                toPull = chestRoom;
            }

            long canPull = TrupeAe2StorageNetworkAccess.extract(aeStorage, aeSource, aeItemKey, toPull, Actionable.SIMULATE);
            if (canPull <= 0) continue;
            toPull = (int) Math.min(toPull, canPull);

            long pulled = TrupeAe2StorageNetworkAccess.extract(aeStorage, aeSource, aeItemKey, toPull, Actionable.MODULATE);
            if (pulled <= 0) continue;

            // Example: 40 pulled and the chest accepts 25 means 25 are committed and counted, and
            // the other 15 go back into AE2. If none are accepted, all 40 are returned.
            ItemResource pullResource = ItemResource.of(aeItemKey.toStack((int) pulled));
            try (Transaction transaction = Transaction.openRoot()) {
                int inserted = itemHandler.insert(pullResource, (int) pulled, transaction);
                if (inserted >= pulled) {
                    transaction.commit();
                    movedThisTick += inserted;
                } else if (inserted > 0) {
                    transaction.commit();
                    movedThisTick += inserted;
                    TrupeAe2StorageNetworkAccess.insert(aeStorage, aeSource, aeItemKey.toStack((int) (pulled - inserted)), Actionable.MODULATE);
                } else {
                    TrupeAe2StorageNetworkAccess.insert(aeStorage, aeSource, aeItemKey.toStack((int) pulled), Actionable.MODULATE);
                }
            }
        }
    }

    /**
     * The chest extraction is committed before AE2 is touched. Whatever AE2 then refuses is put
     * back into the chest through a new committed transaction, not by aborting the extraction.
     */
    private static void extractFromChestIntoAe2(
            MEStorage aeStorage,
            IActionSource aeSource,
            ResourceHandler<ItemResource> itemHandler,
            @Nullable ItemFilter filter
    ) {
        int movedThisTick = 0;

        for (int slot = 0; slot < itemHandler.size() && movedThisTick < TRANSFER_RATE; slot++) {
            ItemResource resource = itemHandler.getResource(slot);
            if (resource.isEmpty()) {
                continue;
            }

            int amount = itemHandler.getAmountAsInt(slot);
            if (amount <= 0) {
                continue;
            }

            ItemStack template = resource.toStack(1);
            if (filter != null && !matchesFilter(itemHandler, template, filter)) {
                continue;
            }

            // The AE2 insert simulation with maxMove items sizes the real move, which is
            // min(maxMove, reported room).
            int maxMove = Math.min(amount, TRANSFER_RATE - movedThisTick);
            long aeRoom = TrupeAe2StorageNetworkAccess.insert(aeStorage, aeSource, resource.toStack(maxMove), Actionable.SIMULATE);
            if (aeRoom <= 0) continue;
            int toMove = (int) Math.min(maxMove, aeRoom);

            int extracted;
            try (Transaction transaction = Transaction.openRoot()) {
                extracted = itemHandler.extract(resource, toMove, transaction);
                if (extracted <= 0) continue;
                transaction.commit();
            }

            long inserted = TrupeAe2StorageNetworkAccess.insert(aeStorage, aeSource, resource.toStack(extracted), Actionable.MODULATE);
            // Example: 30 extracted and AE2 takes 18 means 18 are counted and 12 are inserted back
            // into the chest. If AE2 takes none, all 30 are put back.
            if (inserted >= extracted) {
                movedThisTick += extracted;
            } else if (inserted > 0) {
                movedThisTick += inserted;
                try (Transaction transaction = Transaction.openRoot()) {
                    itemHandler.insert(resource, (int) (extracted - inserted), transaction);
                    transaction.commit();
                }
            } else {
                try (Transaction transaction = Transaction.openRoot()) {
                    itemHandler.insert(resource, extracted, transaction);
                    transaction.commit();
                }
            }
        }
    }

    /**
     * An item passes when the filter, given the chest handler and the template, returns a
     * non-empty stack.
     */
    private static boolean matchesFilter(
            ResourceHandler<ItemResource> itemHandler,
            ItemStack template,
            ItemFilter filter
    ) {
        return !filter.test(itemHandler, template).isEmpty();
    }
}
