/*
 * Moves items between item-handler blocks attached to the storage conduit network, one cycle per
 * network tick. tickNetwork walks every channel, and for each extract connection of this conduit
 * type whose conduit is in the tickable list, pulls items slot by slot and pushes them to the
 * insert paths reachable from it, in the cached path order. A map of items sent per path, rebuilt
 * on each call, caps every path at its speed for that tick. The caller-owned path cache is filled
 * lazily per extract connection and shared with hasChestInsertRoute. Each slot runs in a root
 * transaction, with a nested transaction per target so a failed move leaves nothing behind.
 */
package br.com.torsania.trupemod.integration.enderio.rsconduit;

import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitRedstoneSignalAware;
import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;
import com.enderio.enderio.api.conduits.connection.path.ConduitConnectionPath;
import com.enderio.enderio.api.conduits.connection.path.SpeedAndTickRatePair;
import com.enderio.enderio.api.conduits.network.ConduitNetwork;
import com.enderio.enderio.api.filter.ItemFilter;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

public final class TrupeRsStorageChestTransfer {
	private static final int TRANSFER_RATE = 64;

	private TrupeRsStorageChestTransfer() {
	}

	public static void tickNetwork(ServerLevel level, ConduitNetwork network,
			List<Holder<Conduit<?, ?>>> tickableConduits,
			Map<ConduitBlockConnection, List<ConduitConnectionPath>> pathCache) {
		// Created per call, so path budgets reset every network tick, but shared by all channels
		// within that tick.
		Map<ConduitConnectionPath, Integer> insertedPerPath = Maps.newHashMap();

		for (DyeColor channel : network.allChannels()) {
			tickChannel(network, tickableConduits, insertedPerPath, channel, pathCache);
		}
	}

	/**
	 * True when the extract side may run and at least one reachable end other than itself (unless
	 * self feed is on) exposes an item handler that allows insertion. The same redstone view is used for both ends.
	 */
	public static boolean hasChestInsertRoute(ConduitNetwork network, ConduitBlockConnection extractConnection,
			ConduitRedstoneSignalAware redstone,
			Map<ConduitBlockConnection, List<ConduitConnectionPath>> pathCache) {
		if (!isTrupeRsStorageConnection(extractConnection)) {
			return false;
		}

		TrupeRsStorageConnectionConfig config = extractConnection
				.connectionConfig(TrupeRsStorageConnectionConfig.TYPE);
		if (!config.canExtract(redstone)) {
			return false;
		}

		for (ConduitConnectionPath path : cachedInsertPaths(network, extractConnection, pathCache)) {
			ConduitBlockConnection insertConnection = path.end();
			// Because && binds tighter than ||, an end without this conduit is always skipped,
			// while an end equal to the extractor is skipped only when self feed is off.
			if (!isTrupeRsStorageConnection(insertConnection)
					|| !config.isSelfFeed() && insertConnection.equals(extractConnection)) {
				continue;
			}

			ResourceHandler<ItemResource> handler = insertConnection.getSidedCapability(Capabilities.Item.BLOCK);
			if (handler == null) {
				continue;
			}

			TrupeRsStorageConnectionConfig insertConfig = insertConnection
					.connectionConfig(TrupeRsStorageConnectionConfig.TYPE);
			if (insertConfig.canInsert(redstone)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs one transfer cycle on a channel: each extract connection may move at most
	 * TRANSFER_RATE_PER_CYCLE items in total, spread over its slots and insert paths.
	 */
	private static void tickChannel(ConduitNetwork network, List<Holder<Conduit<?, ?>>> tickableConduits,
			Map<ConduitConnectionPath, Integer> insertedPerPath, DyeColor channel,
			Map<ConduitBlockConnection, List<ConduitConnectionPath>> pathCache) {
		for (ConduitBlockConnection extractConnection : network.extractConnections(channel)) {
			if (!isTrupeRsStorageConnection(extractConnection)) {
				continue;
			}

			Holder<TrupeRsStorageConduit> extractConduit = extractConnection.node()
					.conduit(TrupeRsStorageConduitBootstrap.RS_STORAGE_CONDUIT.get());
			// Only conduits in the ticker's list are processed, so a node present in the network
			// but absent from that list moves nothing this tick.
			if (extractConduit == null || !tickableConduits.contains(extractConduit)) {
				continue;
			}

			var insertPaths = cachedInsertPaths(network, extractConnection, pathCache);
			if (insertPaths.isEmpty()) {
				continue;
			}

			ResourceHandler<ItemResource> extractHandler = extractConnection
					.getSidedCapability(Capabilities.Item.BLOCK);
			if (extractHandler == null) {
				continue;
			}

			TrupeRsStorageConnectionConfig connectionConfig = extractConnection
					.connectionConfig(TrupeRsStorageConnectionConfig.TYPE);
			// The redstone view reads the extracting node's signal and is reused below for every
			// insert-side check.
			ConduitRedstoneSignalAware redstone = extractConnection.node()::hasRedstoneSignal;
			if (!connectionConfig.canExtract(redstone)) {
				continue;
			}

			ItemFilter extractFilter = filterFromSlot(extractConnection,
					TrupeRsStorageConduit.EXTRACT_FILTER_SLOT);

			int totalExtracted = 0;

			// Slots are scanned in order until the cycle budget is spent; e.g. after 40 items
			// leave slot 0, slot 1 may yield at most 24.
			for (int slot = 0; slot < extractHandler
					.size() && totalExtracted < TrupeRsStorageConduit.TRANSFER_RATE_PER_CYCLE; slot++) {
				// Each slot gets its own root transaction; if nothing is committed, closing it
				// discards every change.
				try (Transaction transaction = Transaction.openRoot()) {
					ItemResource itemResource = extractHandler.getResource(slot);
					if (itemResource.isEmpty()) {
						continue;
					}

					int availableToExtract;
					// Simulated extraction in a nested transaction that is rolled back on close
					try (Transaction simulate = Transaction.open(transaction)) {
						availableToExtract = extractHandler.extract(slot, itemResource,
								TrupeRsStorageConduit.TRANSFER_RATE_PER_CYCLE - totalExtracted, simulate);
					}
					if (availableToExtract <= 0) {
						continue;
					}

					// Limits the amount to one stack of this item; e.g. ender pearls cap it at 16
					// even when 64 could be extracted.
					int maxStack = itemResource.toStack(availableToExtract).getMaxStackSize();
					availableToExtract = Math.min(availableToExtract, maxStack);

					// The extract filter may return a smaller stack, whose count becomes the
					// amount; an empty result skips the slot.
					if (extractFilter != null) {
						ItemStack filtered = extractFilter.test(extractHandler,
								itemResource.toStack(availableToExtract));
						if (filtered.isEmpty()) {
							continue;
						}
						availableToExtract = filtered.getCount();
					}

					// Paths are tried in cached order, and the first successful move breaks this
					// loop, so one slot feeds at most one target per tick.
					for (var insertPath : insertPaths) {
						if (totalExtracted >= TrupeRsStorageConduit.TRANSFER_RATE_PER_CYCLE) {
							break;
						}

						ConduitBlockConnection insertConnection = insertPath.end();
						if (!isTrupeRsStorageConnection(insertConnection)) {
							continue;
						}

						TrupeRsStorageConnectionConfig insertConfig = insertConnection
								.connectionConfig(TrupeRsStorageConnectionConfig.TYPE);
						// With self feed off, only a target on the same node and the same side as
						// the extractor is refused; other faces of that node may still receive.
						if (!insertConfig.canInsert(redstone)
								|| (!connectionConfig.isSelfFeed()
										&& (extractConnection.connectionSide() == insertConnection.connectionSide()
												&& extractConnection.node().equals(insertConnection.node())))) {
							continue;
						}

						ResourceHandler<ItemResource> insertHandler = insertConnection
								.getSidedCapability(Capabilities.Item.BLOCK);
						if (insertHandler == null) {
							continue;
						}

						// Remaining allowance for this path in this tick; e.g. speed 64 with 40
						// already sent leaves 24.
						int pathBudget = pathBudget(insertPath, insertedPerPath);
						if (pathBudget <= 0) {
							continue;
						}

						int amountToInsert = Math.min(availableToExtract, pathBudget);
						ItemFilter insertFilter = filterFromSlot(insertConnection,
								TrupeRsStorageConduit.INSERT_FILTER_SLOT);
						if (insertFilter != null) {
							ItemStack filtered = insertFilter.test(insertHandler,
									itemResource.toStack(amountToInsert));
							if (filtered.isEmpty()) {
								continue;
							}
							amountToInsert = filtered.getCount();
						}

						// A path whose move fails leaves nothing behind in its nested transaction.
						try (Transaction move = Transaction.open(transaction)) {
							// Insert first, then extract exactly the inserted count, so items are
							// neither duplicated nor lost when either side accepts less.
							int inserted = ResourceHandlerUtil.insertStacking(insertHandler, itemResource,
									amountToInsert, move);
							if (inserted <= 0) {
								continue;
							}

							int extracted = extractHandler.extract(slot, itemResource, inserted, move);
							// Both transactions are committed only when the counts match;
							// otherwise the move closes uncommitted and the next path is tried.
							if (extracted == inserted) {
								move.commit();
								transaction.commit();
								totalExtracted += inserted;
								insertedPerPath.merge(insertPath, inserted, Integer::sum);
								break;
							}
						}
					}
				}
			}
		}
	}

	private static List<ConduitConnectionPath> cachedInsertPaths(ConduitNetwork network,
			ConduitBlockConnection extractConnection,
			Map<ConduitBlockConnection, List<ConduitConnectionPath>> pathCache) {
		// The network is queried only on the first lookup for a connection; later calls in this
		// tick or from hasChestInsertRoute reuse the stored list.
		return pathCache.computeIfAbsent(extractConnection, network::insertConnectionsFrom);
	}

	/**
	 * Path speed comes from the PATH_SPEED_AND_TICK_RATE property, adjusted for NETWORK_TICK_RATE,
	 * or falls back to 64 when the path lacks it. Subtracting what was already sent can give zero
	 * or less, which callers treat as no budget.
	 */
	private static int pathBudget(ConduitConnectionPath insertPath,
			Map<ConduitConnectionPath, Integer> insertedPerPath) {
		SpeedAndTickRatePair speed = insertPath.property(TrupeRsStorageConduit.PATH_SPEED_AND_TICK_RATE);
		int maxSpeed = speed != null
				? speed.getAdjustedSpeed(TrupeRsStorageConduit.NETWORK_TICK_RATE)
				: TrupeRsStorageConduit.TRANSFER_RATE_PER_CYCLE;
		return maxSpeed - insertedPerPath.getOrDefault(insertPath, 0);
	}

	/**
	 * A connection counts only when its node holds the RS storage conduit type.
	 */
	private static boolean isTrupeRsStorageConnection(ConduitBlockConnection connection) {
		return connection.node()
				.conduit(TrupeRsStorageConduitBootstrap.RS_STORAGE_CONDUIT.get()) != null;
	}

	/**
	 * Null means no filtering: either the slot is empty or its item has no Ender IO filter
	 * capability.
	 */
	@Nullable
	private static ItemFilter filterFromSlot(ConduitBlockConnection connection, int slot) {
		ItemStack filterStack = connection.inventory().getStackInSlot(slot);
		if (filterStack.isEmpty()) {
			return null;
		}
		return filterStack.getCapability(EnderIOCapabilities.ITEM_FILTER);
	}
}
