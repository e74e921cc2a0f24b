/*
 * Tracks, for each pair of a Refined Storage network and an AE2 grid, the block positions of
 * storage bridges linked to both, and picks one bridge per pair as primary. register moves a
 * host's position into the set for its current pair, or removes it when the host cannot bridge or
 * lacks either side. unregister removes a position from every set and drops sets that become
 * empty. isPrimaryMirror reads the host's set, skips positions that are not currently bridging,
 * and takes the lowest position by Y, then X, then Z. All of this state is held in one static map
 * shared by every host.
 */
package br.com.torsania.trupemod.integration.storagebridge;

import appeng.api.networking.IGrid;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.external.ExternalStorageProvider;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of bridges per RS network / AE2 grid pair. Several bridge blocks can share the same
 * pair; one of them is elected as the primary mirror.
 */
public final class BridgeMirrorCoordinator {
    /** No-op external storage: empty, accepts and yields nothing. */
    static final ExternalStorageProvider EMPTY_RS_MIRROR = new ExternalStorageProvider() {
        @Override
        public Iterator<ResourceAmount> iterator() {
            return List.<ResourceAmount>of().iterator();
        }

        @Override
        public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
            // Returning 0 reports that nothing was accepted, so the caller keeps the whole amount.
            return 0;
        }

        @Override
        public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
            return 0;
        }
    };

    /**
     * Each set uses copy-on-write, so isPrimaryMirror can iterate it while register or unregister
     * changes it.
     */
    private static final ConcurrentHashMap<BridgeLinkKey, CopyOnWriteArraySet<BlockPos>> BRIDGES =
            new ConcurrentHashMap<>();

    private BridgeMirrorCoordinator() {
    }

    static void register(StorageBridgeBlockEntity host) {
        BlockPos pos = host.getBlockPos();
        // A host that cannot bridge, or has lost either side, is removed instead of registered, so
        // it does not linger in an old pair's set.
        if (!host.canBridgeStorage()) {
            unregister(pos);
            return;
        }
        Network rs = host.getRsNetwork();
        IGrid ae = host.getAeGrid();
        if (rs == null || ae == null) {
            unregister(pos);
            return;
        }
        // The position leaves any other pair first. computeIfAbsent creates the set atomically.
        unregister(pos);
        BRIDGES.computeIfAbsent(BridgeLinkKey.of(rs, ae), ignored -> new CopyOnWriteArraySet<>()).add(pos);
    }

    static void unregister(BlockPos pos) {
        // Scans every pair because the position's previous pair is not recorded; the two-argument
        // remove deletes an entry only while it still maps to this same set.
        for (var entry : BRIDGES.entrySet()) {
            entry.getValue().remove(pos);
            if (entry.getValue().isEmpty()) {
                BRIDGES.remove(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Lowest {@link BlockPos} alive bridge per network pair (by Y, X, Z). */
    static boolean isPrimaryMirror(StorageBridgeBlockEntity host) {
        // The host's own state is checked first, so a stale entry for this position never makes it
        // primary.
        if (!host.canBridgeStorage()) {
            return false;
        }
        Network rs = host.getRsNetwork();
        IGrid ae = host.getAeGrid();
        if (rs == null || ae == null) {
            return false;
        }
        CopyOnWriteArraySet<BlockPos> candidates = BRIDGES.get(BridgeLinkKey.of(rs, ae));
        if (candidates == null || candidates.isEmpty()) {
            return false;
        }
        Level level = host.getLevel();
        BlockPos primary = null;
        // Example: candidates (5,64,0) and (0,70,0) give (5,64,0), because Y 64 < 70 is compared
        // before X; inactive positions are skipped, so the primary moves when the lowest bridge
        // stops bridging.
        for (BlockPos pos : candidates) {
            if (!isActiveBridge(level, pos)) {
                continue;
            }
            if (primary == null || comparePos(pos, primary) < 0) {
                primary = pos;
            }
        }
        return primary != null && primary.equals(host.getBlockPos());
    }

    private static boolean isActiveBridge(@Nullable Level level, BlockPos pos) {
        // On a null or client-side level no position counts as active.
        if (!(level instanceof ServerLevel server)) {
            return false;
        }
        if (server.getBlockEntity(pos) instanceof StorageBridgeBlockEntity other) {
            return other.canBridgeStorage();
        }
        return false;
    }

    private static int comparePos(BlockPos a, BlockPos b) {
        if (a.getY() != b.getY()) {
            return Integer.compare(a.getY(), b.getY());
        }
        if (a.getX() != b.getX()) {
            return Integer.compare(a.getX(), b.getX());
        }
        return Integer.compare(a.getZ(), b.getZ());
    }

    private record BridgeLinkKey(int rsNetworkId, int aeGridId) {
        static BridgeLinkKey of(Network rs, IGrid ae) {
            // The key holds identity hash codes, so a pair matches only the same network and grid
            // objects, not equal ones.
            return new BridgeLinkKey(System.identityHashCode(rs), System.identityHashCode(ae));
        }
    }
}
