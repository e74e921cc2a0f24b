/*
 * Joins one AE2 grid node and two Refined Storage network nodes in one block, so each network can
 * see the other's storage and patterns. Work runs from doWork on the server on each RS work tick.
 * It refreshes the POWERED state, registers with BridgeMirrorCoordinator and settles whether this
 * bridge is the primary mirror, and only then installs the live or the empty storage into the main
 * RS node. AE2 reaches RS through the IStorageProvider service, which mounts RsBackedMeStorage
 * only for a bridged primary, and through the crafting provider. AE2 node state changes and RS
 * activeness changes both lead back to the same canBridgeStorage check. The flags
 * aeProviderInitialized and servingAsPrimaryMirror are shared by these paths and are reset when a
 * side drops, so a later tick installs storage again.
 */
package br.com.torsania.trupemod.integration.storagebridge;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.crafting.ICraftingSimulationRequester;
import appeng.api.networking.crafting.ICraftingWatcherNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.api.util.AECableType;

import br.com.torsania.trupemod.integration.storagebridge.ae.RsBackedMeStorage;
import br.com.torsania.trupemod.integration.storagebridge.craft.BridgeAeRsCraftingProvider;
import br.com.torsania.trupemod.integration.storagebridge.craft.BridgeCraftSnapshot;
import br.com.torsania.trupemod.integration.storagebridge.craft.BridgeCrossCraftDispatcher;
import br.com.torsania.trupemod.integration.storagebridge.craft.BridgePatternNetworkNode;
import br.com.torsania.trupemod.integration.storagebridge.rs.AeExternalStorageProvider;
import br.com.torsania.trupemod.integration.storagebridge.rs.StorageBridgeNetworkNode;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.impl.storage.StorageConfiguration;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.AccessMode;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;
import com.refinedmods.refinedstorage.api.storage.tracked.InMemoryTrackedStorageRepository;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.support.network.AbstractBaseNetworkNodeContainerBlockEntity;
import com.refinedmods.refinedstorage.common.support.network.SimpleConnectionStrategy;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Bloco ponte entre uma grid AE2 e uma rede Refined Storage.
 *
 * Expõe o storage RS na grid AE2 e o storage AE2 na rede RS, além de cruzar
 * patterns de crafting entre as duas redes.
 */
public class StorageBridgeBlockEntity
        extends AbstractBaseNetworkNodeContainerBlockEntity<StorageBridgeNetworkNode>
        implements IInWorldGridNodeHost, IActionHost, ICraftingSimulationRequester {

    /**
     * Both storage adapters get this actor, and getBridgeActor returns it, so RS sees every
     * operation made through the bridge under one fixed identity.
     */
    private static final Actor RS_ACTOR = () -> "trupemod:storage_bridge";

    /** Intervalo, em ticks de trabalho, entre atualizações do snapshot de crafting. */
    private static final int CRAFT_REFRESH_INTERVAL = 20;
    /** Intervalo, em ticks de trabalho, entre atualizações do snapshot de itens (só na ponte primária). */
    private static final int SNAPSHOT_REFRESH_INTERVAL = 10;

    /**
     * Holds the item snapshots. Only the primary bridge refreshes it on a timer, and it is marked
     * dirty whenever a connection or role change could leave it stale.
     */
    private final BridgeSnapshotCache snapshotCache = new BridgeSnapshotCache();
    /**
     * The pattern node and the AE2 crafting provider share this dispatcher, so the constructor
     * builds it before them. It is cleared whenever either network drops.
     */
    private final BridgeCrossCraftDispatcher crossCraftDispatcher;
    private final BridgePatternNetworkNode patternNetworkNode;
    private final BridgeAeRsCraftingProvider aeCraftingProvider;
    private final BridgeCraftSnapshot craftSnapshot;
    private final AeExternalStorageProvider aeExternalStorageProvider;
    private final RsBackedMeStorage rsBackedMeStorage;
    private final IStorageProvider aeStorageProvider;
    private final IManagedGridNode aeNode;

    /**
     * True once mainNetworkNode has been given a storage, either the live AE-backed one or the
     * empty mirror. It is cleared when RS disconnects, when RS goes inactive or when this bridge
     * becomes primary, so the next work tick installs storage again.
     */
    private boolean aeProviderInitialized;
    /**
     * The last role applied by updatePrimaryMirrorRole. It is compared with the coordinator so the
     * swap work runs only when the role changes or a bridged mirror lacks its empty storage.
     */
    private boolean servingAsPrimaryMirror;
    /**
     * Both counters advance on work ticks and are tested with modulo. With an interval of 20, the
     * refresh fires on the 20th, 40th and later increments. snapshotRefreshTicks advances only
     * while this bridge is primary.
     */
    private int craftRefreshTicks;
    private int snapshotRefreshTicks;

    public StorageBridgeBlockEntity(BlockPos pos, BlockState state) {
        super(StorageBridgeBootstrap.BLOCK_ENTITY.get(), pos, state, new StorageBridgeNetworkNode());
        this.crossCraftDispatcher = new BridgeCrossCraftDispatcher(this);
        this.patternNetworkNode = new BridgePatternNetworkNode(this, crossCraftDispatcher);
        this.aeCraftingProvider = new BridgeAeRsCraftingProvider(this, crossCraftDispatcher);
        this.craftSnapshot = new BridgeCraftSnapshot();
        this.aeExternalStorageProvider = new AeExternalStorageProvider(this, RS_ACTOR);
        this.rsBackedMeStorage = new RsBackedMeStorage(this, RS_ACTOR);
        // AE2 asks this provider which inventories to mount. Only a bridged primary mounts
        // rsBackedMeStorage, at priority 0, so mirror bridges add no storage to the AE2 grid.
        this.aeStorageProvider = new IStorageProvider() {
            @Override
            public void mountInventories(IStorageMounts storageMounts) {
                if (canBridgeStorage() && BridgeMirrorCoordinator.isPrimaryMirror(StorageBridgeBlockEntity.this)) {
                    storageMounts.mount(rsBackedMeStorage, 0);
                }
            }
        };
        // The listener keeps AE2 node events in step with the entity: saves mark it changed, and
        // state changes re-run the bridge checks in onAeNodeStateChanged. aeCraftingProvider is
        // registered both as crafting provider and as crafting watcher. The node saves under the
        // ae_node tag, draws an idle 1.0 AE per tick, and is an in-world node, so adjacent cables
        // can attach.
        this.aeNode = GridHelper.createManagedNode(this, new IGridNodeListener<>() {
            @Override
            public void onSaveChanges(StorageBridgeBlockEntity nodeOwner, IGridNode node) {
                nodeOwner.setChanged();
            }

            @Override
            public void onStateChanged(
                    StorageBridgeBlockEntity nodeOwner,
                    IGridNode node,
                    IGridNodeListener.State state
            ) {
                nodeOwner.onAeNodeStateChanged();
            }
        })
                .addService(IStorageProvider.class, aeStorageProvider)
                .addService(ICraftingProvider.class, aeCraftingProvider)
                .addService(ICraftingWatcherNode.class, aeCraftingProvider)
                .setTagName("ae_node")
                .setIdlePowerUsage(1.0d)
                .setInWorldNode(true);

        // The main RS node keeps its tracked changes in an in-memory repository. It offers
        // read-write access with insert and extract priority both 0.
        mainNetworkNode.setTrackingRepository(new InMemoryTrackedStorageRepository());
        StorageConfiguration config = mainNetworkNode.getStorageConfiguration();
        config.setAccessMode(AccessMode.INSERT_EXTRACT);
        config.setInsertPriority(0);
        config.setExtractPriority(0);

        // A second RS container at the same position carries the pattern node, so the block joins
        // the RS network as two nodes: main storage and patterns.
        containers.addContainer(RefinedStorageApi.INSTANCE.createNetworkNodeContainer(this, patternNetworkNode)
                .name("patterns")
                .connectionStrategy(new SimpleConnectionStrategy(getBlockPos()))
                .build());
    }

    @Override
    protected InWorldNetworkNodeContainer createMainContainer(StorageBridgeNetworkNode node) {
        return RefinedStorageApi.INSTANCE.createNetworkNodeContainer(this, node)
                .name("main")
                .connectionStrategy(new SimpleConnectionStrategy(getBlockPos()))
                .build();
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        // Creation of the AE2 node is put off until the first tick after the entity is loaded or
        // re-added. bootAeNode then skips the client.
        GridHelper.onFirstTick(this, StorageBridgeBlockEntity::bootAeNode);
    }

    @Override
    public void setRemoved() {
        // Leaves the mirror coordinator before the base removal. It then destroys the AE2 node and
        // clears both flags and any pending cross crafts, so a later clearRemoved starts from an
        // uninitialised state.
        BridgeMirrorCoordinator.unregister(getBlockPos());
        super.setRemoved();
        aeNode.destroy();
        aeProviderInitialized = false;
        servingAsPrimaryMirror = false;
        crossCraftDispatcher.clear();
    }

    /**
     * Atualiza o snapshot de patterns a partir das redes conectadas (só no servidor).
     */
    public void refreshCraftPatterns() {
        // The client has no networks to read, so the pattern snapshot is rebuilt only on the
        // server.
        if (level == null || level.isClientSide()) {
            return;
        }
        craftSnapshot.refresh(this, patternNetworkNode, aeCraftingProvider);
    }

    @Override
    public void doWork() {
        super.doWork();

        if (level == null || level.isClientSide()) {
            return;
        }

        // The role is settled before any storage work. Registering with the coordinator and
        // updating the mirror role decide whether ensureAeProviderInitialized may install the live
        // provider further down.
        updateBridgePoweredState();
        syncPatternNodeActiveness();
        BridgeMirrorCoordinator.register(this);
        updatePrimaryMirrorRole();

        // RS is gone. The flag is cleared so a reconnect installs storage again, caches and
        // pending cross crafts are dropped, and the craft snapshot is rebuilt at once for the
        // disconnected state.
        if (!isRsConnected()) {
            aeProviderInitialized = false;
            snapshotCache.clear();
            craftSnapshot.refresh(this, patternNetworkNode, aeCraftingProvider);
            crossCraftDispatcher.clear();
            return;
        }

        ensureAeProviderInitialized();

        // RS is up but AE2 is not. Storage may already be installed, but the snapshots and cross
        // crafting stay reset until both sides are connected.
        if (!canBridgeStorage()) {
            snapshotCache.clear();
            craftSnapshot.refresh(this, patternNetworkNode, aeCraftingProvider);
            crossCraftDispatcher.clear();
            return;
        }

        // Only the primary refreshes the item snapshot and ticks cross crafting. With an interval
        // of 10, the first refresh comes on the tenth primary tick.
        if (servingAsPrimaryMirror && (++snapshotRefreshTicks % SNAPSHOT_REFRESH_INTERVAL == 0)) {
            snapshotCache.refresh(this);
        }
        if (servingAsPrimaryMirror) {
            crossCraftDispatcher.tick();
        }
        patternNetworkNode.doWork();
        // Every bridged bridge, primary or mirror, rebuilds the pattern snapshot every 20 work
        // ticks.
        if (++craftRefreshTicks % CRAFT_REFRESH_INTERVAL == 0) {
            craftSnapshot.refresh(this, patternNetworkNode, aeCraftingProvider);
        }

        // Polling de mudanças no storage da rede RS.
        mainNetworkNode.detectChanges();
    }

    private void syncPatternNodeActiveness() {
        // The pattern node is active only while the main RS node is active and both networks are
        // connected, so a half-connected bridge offers no patterns to RS.
        patternNetworkNode.setActive(mainNetworkNode.isActive() && canBridgeStorage());
    }

    private void bootAeNode() {
        if (level == null || level.isClientSide()) {
            return;
        }
        aeNode.create(level, worldPosition);
    }

    /**
     * Mirrors never get the live storage. For the primary, the AE-backed provider is installed
     * into the main RS node once, until the flag is cleared.
     */
    private void ensureAeProviderInitialized() {
        if (!BridgeMirrorCoordinator.isPrimaryMirror(this)) {
            // Não inicializa provider vivo enquanto a ponte é espelho passivo.
            return;
        }
        if (aeProviderInitialized) {
            return;
        }
        mainNetworkNode.initialize(aeExternalStorageProvider);
        aeProviderInitialized = true;
    }

    /**
     * Só a ponte primária serve a AE2. Espelhos continuam ativos no RS,
     * mas expõem um storage vazio.
     */
    private void updatePrimaryMirrorRole() {
        boolean primary = BridgeMirrorCoordinator.isPrimaryMirror(this);
        // Returns early when the role is unchanged and nothing is missing. Example: RS reconnects
        // to a mirror whose flag was cleared. Primary is false, the flag is false and
        // canBridgeStorage is true, so the check falls through and the empty storage is installed
        // again.
        if (primary == servingAsPrimaryMirror && (primary || aeProviderInitialized || !canBridgeStorage())) {
            return;
        }

        servingAsPrimaryMirror = primary;
        if (primary) {
            // O provider vivo é plugado no próximo ensureAeProviderInitialized().
            aeProviderInitialized = false;
            snapshotCache.markDirty();
        } else {
            // Espelho passivo: storage RS vazio.
            mainNetworkNode.initialize(BridgeMirrorCoordinator.EMPTY_RS_MIRROR);
            aeProviderInitialized = true;
        }

        // Lets RS detect the swapped storage, then asks AE2 to call mountInventories again, so the
        // RS-backed storage is mounted or dropped to match the new role. requestUpdate needs a
        // ready node.
        mainNetworkNode.detectChanges();
        if (aeNode.isReady()) {
            IStorageProvider.requestUpdate(aeNode);
        }
    }

    public boolean isPrimaryStorageMirror() {
        return servingAsPrimaryMirror;
    }

    /**
     * Runs from the AE2 listener on node state changes. POWERED is always refreshed. When both
     * sides are up, it also marks the snapshot dirty, installs the provider if this bridge is
     * primary, re-requests the mounts and rebuilds the patterns.
     */
    void onAeNodeStateChanged() {
        if (level == null || level.isClientSide()) {
            return;
        }

        updateBridgePoweredState();
        if (canBridgeStorage()) {
            snapshotCache.markDirty();
            ensureAeProviderInitialized();
            IStorageProvider.requestUpdate(aeNode);
            craftSnapshot.refresh(this, patternNetworkNode, aeCraftingProvider);
        }
    }

    @Override
    protected void activenessChanged(boolean newActive) {
        // Pattern node activeness is synced before the side check, so it follows the main node on
        // both client and server.
        super.activenessChanged(newActive);
        syncPatternNodeActiveness();

        if (level == null || level.isClientSide()) {
            return;
        }

        updateBridgePoweredState();

        // RS became inactive. Clearing the flag makes reactivation install storage again through
        // ensureAeProviderInitialized, which does this only for the primary.
        if (newActive) {
            ensureAeProviderInitialized();
        } else {
            aeProviderInitialized = false;
        }

        if (canBridgeStorage()) {
            snapshotCache.markDirty();
            IStorageProvider.requestUpdate(aeNode);
            craftSnapshot.refresh(this, patternNetworkNode, aeCraftingProvider);
        } else {
            craftSnapshot.refresh(this, patternNetworkNode, aeCraftingProvider);
        }
    }

    private void updateBridgePoweredState() {
        if (level == null || level.isClientSide()) {
            return;
        }

        // POWERED shows whether both networks are bridged, not merely whether the block has power.
        boolean bridged = canBridgeStorage();
        BlockState current = getBlockState();
        // The block state is written only when POWERED differs. UPDATE_ALL notifies neighbours
        // and sends the change to clients.
        if (current.getValue(StorageBridgeBlock.POWERED) != bridged) {
            level.setBlock(getBlockPos(), current.setValue(StorageBridgeBlock.POWERED, bridged), Block.UPDATE_ALL);
        }
    }

    public boolean canBridgeStorage() {
        return isRsConnected() && isAeConnected();
    }

    public boolean isRsConnected() {
        // Connected means a main node is set, is active and sits in an RS network. A missing node
        // gives false.
        StorageBridgeNetworkNode node = mainNetworkNode;
        return node != null && node.isActive() && getRsNetwork() != null;
    }

    public boolean isAeConnected() {
        // All four AE2 checks must hold: the node is created, attached to a grid, the grid has
        // booted, and the node is powered.
        return aeNode.isReady()
                && aeNode.getGrid() != null
                && aeNode.hasGridBooted()
                && aeNode.isPowered();
    }

    public void markSnapshotDirty() {
        snapshotCache.markDirty();
    }

    /** Escreve o snapshot nativo do RS em {@code out}. */
    public void writeRsNativeStacksTo(KeyCounter out) {
        snapshotCache.writeRsNativeTo(this, out);
    }

    /** Snapshot nativo da AE2, atualizado se necessário. */
    public Map<ResourceKey, Long> getAeNativeSnapshot() {
        snapshotCache.ensureFresh(this);
        return snapshotCache.aeNative();
    }

    @Nullable
    public StorageNetworkComponent getRsStorageComponent() {
        Network network = getRsNetwork();
        // Null when the bridge is in no RS network, so callers must check before use. The same
        // holds for getRsAutocrafting.
        return network == null ? null : network.getComponent(StorageNetworkComponent.class);
    }

    @Nullable
    public AutocraftingNetworkComponent getRsAutocrafting() {
        Network network = getRsNetwork();
        return network == null ? null : network.getComponent(AutocraftingNetworkComponent.class);
    }

    public BridgePatternNetworkNode getPatternNetworkNode() {
        return patternNetworkNode;
    }

    public BridgeAeRsCraftingProvider getAeCraftingProvider() {
        return aeCraftingProvider;
    }

    public BridgeCrossCraftDispatcher getCrossCraftDispatcher() {
        return crossCraftDispatcher;
    }

    public IManagedGridNode getManagedAeNode() {
        return aeNode;
    }

    public Actor getBridgeActor() {
        return RS_ACTOR;
    }

    /** Fonte de ação da máquina, ou vazia enquanto o nó AE2 não existe. */
    public IActionSource getAeActionSource() {
        return aeNode.getNode() != null
                ? IActionSource.ofMachine(this)
                : IActionSource.empty();
    }

    /**
     * The bridge itself is the simulation requester, so AE2 crafting simulations act through this
     * entity's getActionSource.
     */
    public ICraftingSimulationRequester getCraftSimulationRequester() {
        return this;
    }

    @Nullable
    @Override
    public IGridNode getActionableNode() {
        return aeNode.getNode();
    }

    @Nullable
    @Override
    public IActionSource getActionSource() {
        return getAeActionSource();
    }

    @Nullable
    public IGrid getAeGrid() {
        return aeNode.getGrid();
    }

    @Nullable
    public Network getRsNetwork() {
        StorageBridgeNetworkNode node = mainNetworkNode;
        return node == null ? null : node.getNetwork();
    }

    @Nullable
    public Storage getBridgeImportedStorage() {
        StorageBridgeNetworkNode node = mainNetworkNode;
        // Null while no storage has been installed by ensureAeProviderInitialized or
        // updatePrimaryMirrorRole, for example right after RS disconnects.
        return node == null || !aeProviderInitialized ? null : node.getStorage();
    }

    @Override
    @Nullable
    public IGridNode getGridNode(Direction dir) {
        // Every side returns the same node and reports smart cables, so AE2 can connect from any
        // face.
        return aeNode.getNode();
    }

    @Override
    public AECableType getCableConnectionType(Direction dir) {
        return AECableType.SMART;
    }

    public Component getName() {
        return Component.translatable("block.trupemod.storage_bridge");
    }
}
