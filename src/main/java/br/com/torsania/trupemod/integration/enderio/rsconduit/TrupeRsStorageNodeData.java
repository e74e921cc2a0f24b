package br.com.torsania.trupemod.integration.enderio.rsconduit;

import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.util.AECableType;

import br.com.torsania.trupemod.integration.enderio.rsconduit.autocrafter.ConduitPatternProviderNode;

import com.enderio.enderio.api.conduits.connection.ConnectionReader;
import com.enderio.enderio.api.conduits.network.node.ConduitNode;
import com.enderio.enderio.api.conduits.network.node.NodeData;
import com.enderio.enderio.api.conduits.network.node.NodeDataType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.node.NetworkNode;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.api.autocrafting.Autocrafter;
import com.refinedmods.refinedstorage.common.api.support.network.ConnectionSink;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Persisted per-conduit state for the RS storage conduit.
 *
 * <p>Owns the {@link NetworkNodeContainerProvider} + {@link InWorldNetworkNodeContainer}
 * pair that participates in the RS cable network, an AE2 grid node, per-face
 * round-robin indices and per-face autocrafter pattern inventories.</p>
 *
 * <h3>Lifecycle</h3>
 * <ol>
 *   <li>{@link #PERSISTENCE_CODEC}: persists the per-face autocrafter slot inventories
 *       so pattern items survive world save/load.</li>
 *   <li>{@link #initialize(ConduitNode, Level, BlockPos)}: creates the provider and
 *       container, initializes the provider, boots the AE2 node, registers this
 *       instance by position and refreshes patterns.</li>
 *   <li>{@link #update(ConduitNode, Level, Set)}: syncs connected sides into the
 *       container and updates the provider if the sides set changed.</li>
 *   <li>{@link #remove(Level)}: clears patterns, unregisters, destroys the AE2 node
 *       and removes the RS container.</li>
 * </ol>
 */
public class TrupeRsStorageNodeData implements NodeData, IInWorldGridNodeHost {

	public static final int AUTOCRAFTER_SLOTS = 256;

	// ── Inventory persistence ──

	private record SlotEntry(int slot, ItemStack stack) {
		static final Codec<SlotEntry> CODEC = RecordCodecBuilder.create(instance ->
			instance.group(
				Codec.INT.fieldOf("s").forGetter(SlotEntry::slot),
				ItemStack.CODEC.fieldOf("i").forGetter(SlotEntry::stack)
			).apply(instance, SlotEntry::new)
		);
	}

	private static final Codec<Map<String, List<SlotEntry>>> INVENTORIES_CODEC =
		Codec.unboundedMap(Codec.STRING, SlotEntry.CODEC.listOf());

	public static final MapCodec<TrupeRsStorageNodeData> PERSISTENCE_CODEC =
		RecordCodecBuilder.mapCodec(instance -> instance.group(
			INVENTORIES_CODEC.optionalFieldOf("autocrafterInventories", Map.of())
				.forGetter(data -> {
					// Serialise the non-empty slots of each face inventory, keyed by face name.
					Map<String, List<SlotEntry>> result = new HashMap<>();
					data.autocrafterInventories.forEach((face, inv) -> {
						List<SlotEntry> entries = new ArrayList<>();
						for (int i = 0; i < inv.getContainerSize(); i++) {
							ItemStack stack = inv.getItem(i);
							if (!stack.isEmpty()) {
								// Stacks are copied on save and on load so the encoded data and
								// the live inventory never share a stack instance.
								entries.add(new SlotEntry(i, stack.copy()));
							}
						}
						// Faces whose slots are all empty are left out, so after a load those
						// faces have no inventory until one is first requested.
						if (!entries.isEmpty()) {
							result.put(face.name(), entries);
						}
					});
					return result;
				})
		).apply(instance, invMap -> {
			TrupeRsStorageNodeData data = new TrupeRsStorageNodeData();
			invMap.forEach((faceName, entries) -> {
				try {
					// Face names are the Direction enum constant names written by the getter
					// above, for example "NORTH"; any other string throws and is skipped.
					Direction face = Direction.valueOf(faceName);
					SimpleContainer inv = data.getOrCreateAutocrafterInventory(face);
					for (SlotEntry entry : entries) {
						// Slots outside 0 to AUTOCRAFTER_SLOTS - 1 are dropped silently, so a
						// stored index of 256 or -1 is lost on load.
						if (entry.slot >= 0 && entry.slot < AUTOCRAFTER_SLOTS) {
							// Any pattern refresh fired by the container's setChanged returns
							// early here because cachedLevel is still null during decoding;
							// initialize refreshes once the level is known.
							inv.setItem(entry.slot, entry.stack.copy());
						}
					}
				} catch (IllegalArgumentException ignored) {
					// Unknown direction — skip.
				}
			});
			return data;
		})
	);

	public static final NodeDataType<TrupeRsStorageNodeData> TYPE =
		new NodeDataType<>(PERSISTENCE_CODEC, TrupeRsStorageNodeData::new);

	// ── RS network state ──

	@Nullable public NetworkNodeContainerProvider containerProvider;
	/**
	 * Non-null exactly while containerProvider is non-null; both are set in initialize and cleared
	 * together in remove.
	 */
	@Nullable private ConduitRsNodeContainer mainNodeContainer;

	/**
	 * Pattern provider node used as the RS network node of the main container.
	 * Its patterns are rebuilt from the per-face inventories.
	 */
	private final ConduitPatternProviderNode patternProviderNode =
		new ConduitPatternProviderNode();

	/**
	 * Cached level reference — set during {@link #initialize}, cleared during
	 * {@link #remove}. Used by {@link #refreshAllPatterns()} which is called
	 * from {@link SimpleContainer#setChanged()} and does NOT have a level param.
	 */
	@Nullable private Level cachedLevel;

	/**
	 * Cached position of this conduit in the world. Set during {@link #initialize},
	 * cleared during {@link #remove}.
	 */
	@Nullable private BlockPos cachedPos;

	// ── AE2 grid node ──

	@Nullable private IManagedGridNode aeNode;
	private boolean aeNodeBooted;

	// ── Round-robin indices ──

	private final Map<Direction, Integer> roundRobinIndex = new EnumMap<>(Direction.class);

	// ── Per-face autocrafter inventories ──

	private final Map<Direction, SimpleContainer> autocrafterInventories = new EnumMap<>(Direction.class);

	// ── Process-wide registry: (level, pos) → TrupeRsStorageNodeData ──
	// Populated in initialize(), cleared in remove().
	// Lets static callers look up an active node by position.

	private static final ConcurrentHashMap<Map.Entry<Level, Long>, TrupeRsStorageNodeData>
		REGISTRY = new ConcurrentHashMap<>();

	/**
	 * The key pairs the level with x, y and z, so each dimension and side has its own entries.
	 */
	private static Map.Entry<Level, Long> posKey(Level level, BlockPos pos) { return Map.entry(level, pos.asLong()); }

	private void registerSelf(BlockPos pos) { REGISTRY.put(posKey(this.cachedLevel, pos), this); }
	/**
	 * The two-argument remove only drops the entry while it still maps to this instance, so an
	 * older instance being torn down never evicts a newer one registered at the same position.
	 */
	private void unregisterSelf(BlockPos pos) { REGISTRY.remove(posKey(this.cachedLevel, pos), this); }

	/**
	 * Look up the autocrafter inventory for {@code face} of the active node at {@code pos},
	 * creating it if absent. Returns {@code null} if no initialized node is registered
	 * at that position.
	 */
	@Nullable
	public static SimpleContainer getAutocrafterInventory(Level level, BlockPos pos, Direction face) {
		TrupeRsStorageNodeData data = REGISTRY.get(posKey(level, pos));
		if (data != null) {
			// A lookup creates the face inventory if it is missing, even when only reading.
			return data.getOrCreateAutocrafterInventory(face);
		}
		return null;
	}

	/** Fire a pattern refresh on the active node at {@code pos}, if any. */
	public static void triggerPatternRefresh(Level level, BlockPos pos) {
		TrupeRsStorageNodeData data = REGISTRY.get(posKey(level, pos));
		if (data != null) data.refreshAllPatterns();
	}

	// ── Lifecycle ──

	public boolean isAccessible() {
		// False before initialize, after remove, and once the container is marked removed.
		return this.containerProvider != null
			&& this.mainNodeContainer != null
			&& !this.mainNodeContainer.isRemoved();
	}

	@Nullable
	public Network getNetwork() {
		if (this.mainNodeContainer == null) return null;
		NetworkNode node = this.mainNodeContainer.getNode();
		return node == null ? null : node.getNetwork();
	}

	/** Initializes unless already accessible. */
	public void ensureInitialized(ConduitNode conduitNode, Level level, BlockPos pos) {
		if (this.isAccessible()) return;
		this.initialize(conduitNode, level, pos);
	}

	/**
	 * Initialize the provider and container, boot the AE2 node, register this
	 * instance by position and refresh patterns. Removes any previous state first.
	 */
	public void initialize(ConduitNode conduitNode, Level level, BlockPos pos) {
		// Teardown unregisters using the previous container's position, not the new pos.
		if (this.containerProvider != null) this.remove(level);

		this.containerProvider = RefinedStorageApi.INSTANCE
			.createNetworkNodeContainerProvider();

		this.mainNodeContainer = new ConduitRsNodeContainer(
			level, pos, this.patternProviderNode, "main", this);
		this.cachedLevel = level;
		this.cachedPos = pos;
		this.patternProviderNode.setWorldContext(level, pos);

		// Set the connected sides before the container is added to the provider.
		this.refreshConnectedSides(conduitNode);
		// The container needs its connected sides before it joins the provider; the provider is
		// initialized only after the container is added.
		this.containerProvider.addContainer(this.mainNodeContainer);
		this.containerProvider.initialize(level, () -> {});
		level.getBlockState(pos).updateNeighbourShapes(level, pos, Block.UPDATE_ALL);
		// The provider update runs after the neighbour shape update at this position.
		this.containerProvider.update(level);
		this.bootAeNode(level, pos);
		// Registration happens after the provider and AE2 node exist, so static lookups only find
		// a set-up node. It replaces any other instance registered at the same level and coordinates.
		this.registerSelf(pos);
		// Register any patterns currently in the conduit (e.g. loaded from disk).
		this.refreshAllPatterns();
	}

	/**
	 * Boot the AE2 {@link IManagedGridNode} on the server side, using a no-op listener.
	 */
	private void bootAeNode(Level level, BlockPos pos) {
		// On the client no AE2 node is made, and getGridNode returns null there.
		if (level.isClientSide()) return;
		try {
			if (this.aeNode == null) {
				this.aeNode = GridHelper.createManagedNode(this,
					new IGridNodeListener<TrupeRsStorageNodeData>() {
						@Override public void onSaveChanges(TrupeRsStorageNodeData nodeOwner, IGridNode node) {}
						@Override public void onStateChanged(TrupeRsStorageNodeData nodeOwner, IGridNode node, IGridNodeListener.State state) {}
					})
					.setTagName("trupe_rs_conduit")
					.setIdlePowerUsage(0.0D)
					.setInWorldNode(true)
					.setFlags(GridFlags.DENSE_CAPACITY, GridFlags.PREFERRED);
			}
			// The flag keeps create from running twice on one managed node across repeated
			// initialize calls; remove resets both the node and the flag.
			if (!this.aeNodeBooted) {
				this.aeNode.create(level, pos);
				this.aeNodeBooted = true;
			}
		} catch (Throwable ignored) {
			// AE2 node could not be created; continue without it.
		}
	}

	private void refreshConnectedSides(ConduitNode conduitNode) {
		// The conduit node must implement ConnectionReader, or this cast throws.
		Set<Direction> sides = Arrays.stream(Direction.values())
			.filter(side -> ((ConnectionReader) conduitNode).isConnectedTo(side))
			.collect(Collectors.toSet());
		if (this.mainNodeContainer != null) this.mainNodeContainer.setConnectedSides(sides);
	}

	/**
	 * Ensures initialization, syncs the connected sides into the container and
	 * updates the provider only when the sides set actually changed.
	 */
	public void update(ConduitNode conduitNode, Level level, Set<Direction> connectedSides) {
		// After a remove, this call rebuilds everything using the conduit node's own position.
		this.ensureInitialized(conduitNode, level, conduitNode.pos());
		if (this.containerProvider != null && this.mainNodeContainer != null) {
			// An unchanged sides set returns early, so the provider update runs only when the
			// connectivity really changed.
			if (!this.mainNodeContainer.setConnectedSidesIfChanged(connectedSides)) return;
			this.containerProvider.update(level);
		}
	}

	/**
	 * Tear down the pattern provider, the registry entry, the AE2 node and the RS provider.
	 */
	public void remove(Level level) {
		// Clear the pattern provider first.
		this.patternProviderNode.clearPatterns();
		// The world context is cleared first so the pattern provider holds no level after
		// teardown.
		this.patternProviderNode.setWorldContext(null, null);

		if (this.mainNodeContainer != null) {
			this.unregisterSelf(this.mainNodeContainer.getLocalPosition());
		}
		this.cachedLevel = null;
		this.cachedPos = null;

		if (this.aeNode != null) {
			try { this.aeNode.destroy(); } catch (Throwable ignored) {}
			this.aeNode = null;
			this.aeNodeBooted = false;
		}

		// The RS teardown runs only when both parts exist; a half-built state leaves the provider
		// in place.
		if (this.containerProvider != null && this.mainNodeContainer != null) {
			// Marking removed first makes isAccessible false even while the provider is being
			// removed.
			this.mainNodeContainer.setRemoved(true);
			this.containerProvider.remove(level);
			this.containerProvider = null;
			this.mainNodeContainer = null;
		}
	}

	// ── Round-robin API ──

	/** Returns the round-robin index for this face. Defaults to 0; not persisted. */
	public int getRoundRobinIndex(Direction side) {
		return this.roundRobinIndex.getOrDefault(side, 0);
	}

	/** Stores the round-robin index for this face. */
	public void setRoundRobinIndex(Direction side, int index) {
		this.roundRobinIndex.put(side, index);
	}

	// ── IInWorldGridNodeHost ──

	@Override
	@Nullable
	public IGridNode getGridNode(Direction dir) {
		// The same grid node serves every direction.
		return this.aeNode != null ? this.aeNode.getNode() : null;
	}

	@Override
	public AECableType getCableConnectionType(Direction dir) {
		return AECableType.DENSE_SMART;
	}

	public IInWorldGridNodeHost getGridNodeHost() {
		return this;
	}

	// ── Autocrafter inventory accessors ──

	/**
	 * Returns the autocrafter inventory for the given face, creating it lazily if absent.
	 *
	 * <p>The inventory refreshes patterns whenever {@link SimpleContainer#setChanged()} is called.
	 */
	public SimpleContainer getOrCreateAutocrafterInventory(Direction face) {
		// EnumMap with computeIfAbsent yields exactly one container per face for the life of this
		// instance.
		return autocrafterInventories.computeIfAbsent(face, d -> new SimpleContainer(AUTOCRAFTER_SLOTS) {
			@Override
			public void setChanged() {
				super.setChanged();
				// Any change on any face rebuilds the patterns of every face, not only this one.
				TrupeRsStorageNodeData.this.refreshAllPatterns();
			}
		});
	}

	/**
	 * Delegates to {@link ConduitPatternProviderNode#doWork}.
	 */
	public void tickPatternProvider() {
		this.patternProviderNode.doWork();
	}

	/**
	 * Rebuilds the pattern provider's patterns from the per-face inventories.
	 *
	 * <p>Does nothing while {@link #cachedLevel} is null (before {@link #initialize}
	 * or after {@link #remove}); {@link #initialize} refreshes patterns itself.
	 */
	public void refreshAllPatterns() {
		if (this.cachedLevel == null) return;
		this.patternProviderNode.refreshPatterns(this.cachedLevel, this.autocrafterInventories);
	}

	/** Returns all per-face autocrafter inventories. */
	public Map<Direction, SimpleContainer> getAutocrafterInventories() { return autocrafterInventories; }

	/** Whether any face inventory holds at least one non-empty stack. */
	public boolean hasAnyPattern() {
		// Any non-empty stack counts, whether or not it holds a usable pattern.
		for (SimpleContainer inv : autocrafterInventories.values()) {
			for (int i = 0; i < inv.getContainerSize(); i++) {
				if (!inv.getItem(i).isEmpty()) return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first face inventory that holds a non-empty stack, or a new
	 * empty container if all face inventories are empty.
	 */
	public Container getFirstPatternContainer() {
		// EnumMap iterates in Direction declaration order, so "first" means the earliest such face
		// in that order. The returned container is the live one, so edits fire a pattern refresh;
		// the empty fallback is detached and writes to it are not kept.
		for (SimpleContainer inv : autocrafterInventories.values()) {
			for (int i = 0; i < inv.getContainerSize(); i++) {
				if (!inv.getItem(i).isEmpty()) {
					return inv;  // Direct reference - no copy
				}
			}
		}
		// All empty - return an empty container
		return new SimpleContainer(AUTOCRAFTER_SLOTS);
	}

	@Override
	public NodeDataType<?> type() { return TYPE; }

	// ── NetworkNodeContainer ──

	/**
	 * Autocrafter-aware RS node container for the Trupe RS Storage Conduit.
	 *
	 * <p>{@link #getPatternContainer()} delegates to the owner's
	 * {@link TrupeRsStorageNodeData#getFirstPatternContainer()}.
	 * {@link #isVisibleToTheAutocrafterManager()} returns {@code false} when all
	 * face inventories are empty.</p>
	 */
	public static final class ConduitRsNodeContainer implements InWorldNetworkNodeContainer, Autocrafter {
		private final BlockState blockState;
		private final GlobalPos globalPos;
		private final NetworkNode node;
		private final String name;
		private final TrupeRsStorageNodeData ownerData;
		/**
		 * Starts empty: no outgoing connections and every incoming connection refused until sides
		 * are set.
		 */
		private Set<Direction> connectedSides = Set.of();
		private boolean removed;

		public ConduitRsNodeContainer(Level level, BlockPos pos, NetworkNode node, String name,
									  TrupeRsStorageNodeData ownerData) {
			// The block state is captured once here and never refreshed afterwards.
			this.blockState = level.getBlockState(pos);
			this.globalPos = GlobalPos.of(level.dimension(), pos);
			this.node = node;
			this.name = name;
			this.ownerData = ownerData;
		}

		public boolean setConnectedSidesIfChanged(Set<Direction> connectedSides) {
			// Set equality compares contents, so a different set type with the same faces counts
			// as unchanged.
			if (this.connectedSides.equals(connectedSides)) return false;
			this.connectedSides = connectedSides;
			return true;
		}

		public void setConnectedSides(Set<Direction> connectedSides) {
			this.setConnectedSidesIfChanged(connectedSides);
		}

		@Override public BlockState getBlockState() { return this.blockState; }
		@Override public boolean isRemoved() { return this.removed; }
		public void setRemoved(boolean removed) { this.removed = removed; }
		@Override public GlobalPos getPosition() { return this.globalPos; }
		@Override public BlockPos getLocalPosition() { return this.globalPos.pos(); }
		@Override public String getName() { return "Trupe RS Storage Conduit [" + this.name + "]"; }
		@Override public NetworkNode getNode() { return this.node; }

		@Override
		public void addOutgoingConnections(ConnectionSink connectionSink) {
			for (Direction direction : this.connectedSides) {
				// Each link targets the neighbour on that face, and that neighbour sees it arrive
				// on the opposite face.
				connectionSink.tryConnectInSameDimension(
					this.globalPos.pos().relative(direction), direction.getOpposite());
			}
		}

		@Override
		public boolean canAcceptIncomingConnection(Direction direction, BlockState state) {
			// Incoming links are accepted only on faces the conduit reports as connected.
			return this.connectedSides.contains(direction);
		}

		// ── Autocrafter ──

		@Override
		public Component getAutocrafterName() {
			return Component.literal("Trupe RS Storage Conduit");
		}

		@Override
		public Container getPatternContainer() {
			return ownerData.getFirstPatternContainer();
		}

		@Override
		public boolean isVisibleToTheAutocrafterManager() {
			return ownerData.hasAnyPattern();
		}
	}

}
