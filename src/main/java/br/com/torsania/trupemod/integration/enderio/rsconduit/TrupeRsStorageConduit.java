/*
 * Defines the storage conduit as a record of its texture and description, serialised by CODEC. It
 * connects to a neighbour that offers an item handler, a Refined Storage node container that
 * accepts the connection, or an AE2 grid node host or ME storage, tried in that order. Placement,
 * removal and connection changes are passed to TrupeRsStorageNodeData, which supplies the RS
 * container provider and AE2 grid node host proxied through the conduit. Each node adds a
 * 64-per-20-ticks speed pair to paths, and two inventory slots hold the extract and insert
 * filters.
 */
package br.com.torsania.trupemod.integration.enderio.rsconduit;

import appeng.api.AECapabilities;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.storage.MEStorage;

import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.ConduitCapabilityAccessor;
import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.api.conduits.bundle.ConduitBundle;
import com.enderio.enderio.api.conduits.connection.ConnectionReader;
import com.enderio.enderio.api.conduits.connection.path.ConnectionPathProperty;
import com.enderio.enderio.api.conduits.connection.path.ConnectionPathPropertyConsumer;
import com.enderio.enderio.api.conduits.connection.path.SpeedAndTickRatePair;
import com.enderio.enderio.api.conduits.network.node.ConduitNode;
import com.enderio.enderio.init.EIOConduitTypes;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;
import com.refinedmods.refinedstorage.neoforge.RefinedStorageNeoForgeApiImpl;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector2i;

public record TrupeRsStorageConduit(Identifier texture, Component description)
		implements Conduit<TrupeRsStorageConduit, TrupeRsStorageConnectionConfig> {

	/**
	 * Indices into the connection inventory; the transfer code reads its filters from these same
	 * slots.
	 */
	public static final int EXTRACT_FILTER_SLOT = 0;
	public static final int INSERT_FILTER_SLOT = 1;
	/**
	 * Caps the items one extract connection moves per cycle, and serves as the per-path speed when
	 * a path lacks the speed property.
	 */
	public static final int TRANSFER_RATE_PER_CYCLE = 64;
	public static final int NETWORK_TICK_RATE = 20;

	/**
	 * Built with minProperty and a default pair of 64 items per 20 ticks; the transfer code reads
	 * it per path to set that path's budget.
	 */
	public static final ConnectionPathProperty<SpeedAndTickRatePair> PATH_SPEED_AND_TICK_RATE = SpeedAndTickRatePair
			.minProperty(new SpeedAndTickRatePair(TRANSFER_RATE_PER_CYCLE, NETWORK_TICK_RATE));

	public static final MapCodec<TrupeRsStorageConduit> CODEC = RecordCodecBuilder
			.mapCodec(builder -> builder
					.group(Identifier.CODEC.fieldOf("texture").forGetter(TrupeRsStorageConduit::texture),
							ComponentSerialization.CODEC.fieldOf("description")
									.forGetter(TrupeRsStorageConduit::description))
					.apply(builder, TrupeRsStorageConduit::new));

	@Override
	public ConduitType<TrupeRsStorageConduit, TrupeRsStorageConnectionConfig> type() {
		return TrupeRsStorageConduitBootstrap.RS_STORAGE_CONDUIT.get();
	}

	@Override
	public boolean hasMenu() {
		return true;
	}

	@Override
	public boolean canConnectToConduit(TrupeRsStorageConduit other) {
		return true;
	}

	@Override
	public boolean canReplaceConduit(TrupeRsStorageConduit other) {
		return false;
	}

	@Override
	public boolean canConnectToBlock(Level level, ConduitCapabilityAccessor capabilityAccessor, BlockPos conduitPos,
			Direction direction) {
		if (canConnectItemHandler(capabilityAccessor, direction)) {
			return true;
		}
		if (canConnectRsBlock(level, capabilityAccessor, conduitPos, direction)) {
			return true;
		}
		return canConnectAe2Block(level, capabilityAccessor, conduitPos, direction);
	}

	private static boolean canConnectAe2Block(Level level, ConduitCapabilityAccessor capabilityAccessor,
			BlockPos conduitPos, Direction direction) {
		// Any Throwable thrown by either AE2 lookup is swallowed and reported as no connection.
		try {
			// direct node host connection
			BlockPos neighborPos = conduitPos.relative(direction);
			// The node host is looked up with no side context, while the ME storage below is
			// looked up on the face pointing back at the conduit.
			IInWorldGridNodeHost host = level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, neighborPos, null);
			if (host != null) {
				return true;
			}

			// fallback to an ME storage exposed on the facing side
			MEStorage meStorage = level.getCapability(AECapabilities.ME_STORAGE, neighborPos,
					direction.getOpposite());
			if (meStorage != null) {
				return true;
			}
		} catch (Throwable ignored) {
		}

		return false;
	}

	private static boolean canConnectItemHandler(ConduitCapabilityAccessor capabilityAccessor, Direction direction) {
		return capabilityAccessor.getSidedCapability(Capabilities.Item.BLOCK, direction) != null;
	}

	private static boolean canConnectRsBlock(Level level, ConduitCapabilityAccessor capabilityAccessor,
			BlockPos conduitPos, Direction direction) {
		// The provider comes from the conduit's side; each container is then asked with the
		// opposite direction and the conduit's block state, and one acceptance is enough.
		NetworkNodeContainerProvider provider = capabilityAccessor.getSidedCapability(
				RefinedStorageNeoForgeApiImpl.INSTANCE.getNetworkNodeContainerProviderCapability(), direction);
		if (provider == null) {
			return false;
		}

		for (InWorldNetworkNodeContainer container : provider.getContainers()) {
			if (container.canAcceptIncomingConnection(direction.getOpposite(), level.getBlockState(conduitPos))) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onCreated(ConduitNode node, Level level, BlockPos pos, @Nullable Player player) {
		// Node data is created on placement and set up for this node, level and position.
		node.getOrCreateNodeData(TrupeRsStorageNodeData.TYPE).initialize(node, level, pos);
	}

	@Override
	public void onRemoved(ConduitNode node, Level level, BlockPos pos) {
		node.getOrCreateNodeData(TrupeRsStorageNodeData.TYPE).remove(level);
	}

	@Override
	public void onConnectionsUpdated(ConduitNode node, Level level, BlockPos pos, Set<Direction> connectedDirections) {
		node.getOrCreateNodeData(TrupeRsStorageNodeData.TYPE).update(node, level, connectedDirections);
	}

	@Override
	public void collectNodePathProperties(ConduitNode node, ConnectionPathPropertyConsumer consumer) {
		// Each node along a path reports the same pair of 64 items per 20 ticks.
		consumer.accept(PATH_SPEED_AND_TICK_RATE,
				new SpeedAndTickRatePair(TRANSFER_RATE_PER_CYCLE, NETWORK_TICK_RATE));
	}

	@SuppressWarnings("unchecked")
	@Override
	public <TCapability, TContext> TCapability proxyCapability(Level level, ConnectionReader connectionReader,
			ConduitNode node, BlockCapability<TCapability, TContext> capability, TContext context) {
		// Without a node there is nothing to proxy, so every capability resolves to null.
		if (node == null) {
			return null;
		}

		if (capability == RefinedStorageNeoForgeApiImpl.INSTANCE.getNetworkNodeContainerProviderCapability()) {
			var data = node.getOrCreateNodeData(TrupeRsStorageNodeData.TYPE);
			// The RS provider is exposed only while the node data reports itself accessible;
			// otherwise the lookup falls through to the AE2 check and then null.
			if (data.isAccessible()) {
				return (TCapability) data.containerProvider;
			}
		}

		if (capability == AECapabilities.IN_WORLD_GRID_NODE_HOST) {
			return (TCapability) node.getOrCreateNodeData(TrupeRsStorageNodeData.TYPE).getGridNodeHost();
		}

		return null;
	}

	@Override
	public int compareTo(TrupeRsStorageConduit other) {
		// All instances compare equal, so ordering never tells two of them apart.
		return 0;
	}

	@Override
	public int getInventorySize() {
		return 2;
	}

	@Override
	public boolean isItemValid(int slot, ItemStack stack) {
		// Both slots accept only items that offer the Ender IO item filter capability.
		return stack.getCapability(EnderIOCapabilities.ITEM_FILTER) != null;
	}

	@Override
	public Vector2i getInventorySlotPosition(int slot) {
		// Positions of the two filter slots on the conduit screen; any other slot index throws.
		return switch (slot) {
			case EXTRACT_FILTER_SLOT -> new Vector2i(113, 71);
			case INSERT_FILTER_SLOT -> new Vector2i(23, 71);
			default -> throw new IndexOutOfBoundsException();
		};
	}

	@Nullable
	@Override
	public CompoundTag getExtraGuiData(ConduitBundle conduitBundle, ConduitNode node, Direction side) {
		// Faces without a block connection send no extra GUI data.
		if (!node.isConnectedToBlock(side)) {
			return null;
		}

		CompoundTag tag = new CompoundTag();
		tag.putString("Face", side.name());

		TrupeRsStorageConnectionConfig config = node.getConnectionConfig(side, type().connectionConfigType());
		// Redstone fields are sent only when the extract side's redstone control is
		// signal-sensitive, reading the configured channel and whether the bundle also holds a
		// redstone conduit.
		if (config.extractRedstoneControl().isRedstoneSensitive()) {
			tag.putBoolean("HasRedstoneSignal", node.hasRedstoneSignal(config.extractRedstoneChannel()));
			tag.putBoolean("HasRedstoneConduit",
					conduitBundle.hasConduitOfType(EIOConduitTypes.REDSTONE.get()));
		}

		return tag;
	}
}
