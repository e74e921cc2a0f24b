// Stand-in for the host (AE2): a grid of touching nodes and its storage (the mounted storages); it has no crafting CPU.
package appeng.me;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.*;
import appeng.api.networking.crafting.*;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.*;
import appeng.api.storage.*;
import com.google.common.collect.ImmutableSet;
import host.StorageMods;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Grid implements IGrid, IStorageService, ICraftingService, MEStorage {
    private static final List<Node<?>> NODES = new ArrayList<>();
    private static final List<Runnable> NEXT_TICK = new ArrayList<>();
    private final List<Node<?>> members = new ArrayList<>();
    private KeyCounter cached = new KeyCounter();

    static {
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e -> tickAll());
    }

    public static void onNextTick(Runnable task) { NEXT_TICK.add(task); }

    private static void tickAll() {
        List<Runnable> due = List.copyOf(NEXT_TICK);
        NEXT_TICK.clear();
        due.forEach(Runnable::run);
        NODES.stream().map(n -> n.grid).filter(Objects::nonNull).distinct().forEach(Grid::recount);
    }

    private void recount() {
        KeyCounter now = new KeyCounter();
        getAvailableStacks(now);
        cached = now;
    }

    /** Each group of touching nodes becomes one new grid. */
    private static void rebuild(Level level) {
        for (List<Node<?>> group : StorageMods.<Node<?>>groups(NODES.stream().filter(n -> n.level == level).map(n -> n.pos).toList(),
                pos -> level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, pos, null) instanceof IInWorldGridNodeHost h
                        && h.getGridNode(null) instanceof Node<?> node ? node : null)) {
            Grid grid = new Grid();
            grid.members.addAll(group);
            group.forEach(n -> n.setGrid(grid));
        }
    }

    @Override public IStorageService getStorageService() { return this; }
    @Override public ICraftingService getCraftingService() { return this; }
    @Override public MEStorage getInventory() { return this; }
    @Override public KeyCounter getCachedInventory() { return cached; }
    @Override public Component getDescription() { return Component.literal("ME"); }

    /** The storages the nodes mount, in mount order (every priority here is 0). */
    private List<MEStorage> mounts() {
        List<MEStorage> mounts = new ArrayList<>();
        members.forEach(n -> { if (n.services.get(IStorageProvider.class) instanceof IStorageProvider p) { p.mountInventories((inventory, priority) -> mounts.add(inventory)); } });
        return mounts;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        long done = 0;
        for (MEStorage m : mounts()) { done += done < amount ? m.insert(what, amount - done, mode, source) : 0; }
        return done;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long done = 0;
        for (MEStorage m : mounts()) { done += done < amount ? m.extract(what, amount - done, mode, source) : 0; }
        return done;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) { mounts().forEach(m -> m.getAvailableStacks(out)); }

    @Override public Collection<IPatternDetails> getCraftingFor(AEKey what) { return List.of(); }
    @Override public Set<AEKey> getCraftables(AEKeyFilter filter) { return Set.of(); }
    @Override public boolean isRequesting(AEKey what) { return false; }
    @Override public boolean isRequestingAny() { return false; }
    @Override public long getRequestedAmount(AEKey what) { return 0; }
    @Override public ImmutableSet<ICraftingCPU> getCpus() { return ImmutableSet.of(); }

    @Override
    public void refreshNodeCraftingProvider(IGridNode node) {
    }

    @Override
    public ICraftingSubmitResult submitJob(ICraftingPlan job, Object requester, ICraftingCPU target, boolean prioritizePower, IActionSource src) {
        return () -> CraftingSubmitErrorCode.NO_CPU_FOUND;
    }

    public static final class Node<T> implements IManagedGridNode, IGridNode {
        private final T owner;
        private final IGridNodeListener<T> listener;
        private final Map<Class<?>, IGridNodeService> services = new LinkedHashMap<>();
        private Level level;
        private BlockPos pos;
        private Grid grid;

        public Node(T owner, IGridNodeListener<T> listener) {
            this.owner = owner;
            this.listener = listener;
        }

        @Override
        public <S extends IGridNodeService> IManagedGridNode addService(Class<S> serviceClass, S service) {
            services.put(serviceClass, service);
            return this;
        }

        @Override public IManagedGridNode setTagName(String tagName) { return this; }
        @Override public IManagedGridNode setIdlePowerUsage(double usagePerTick) { return this; }
        @Override public IManagedGridNode setInWorldNode(boolean accessible) { return this; }

        @Override
        public void create(Level newLevel, BlockPos newPos) {
            level = newLevel;
            pos = newPos;
            NODES.add(this);
            rebuild(level);
        }

        @Override
        public void destroy() {
            if (NODES.remove(this)) {
                grid = null;
                rebuild(level);
            }
        }

        @Override public boolean isReady() { return NODES.contains(this); }
        @Override public boolean hasGridBooted() { return grid != null; }
        @Override public boolean isPowered() { return grid != null; }
        @Override public IGridNode getNode() { return isReady() ? this : null; }
        @Override public IGrid getGrid() { return grid; }

        private void setGrid(Grid newGrid) {
            grid = newGrid;
            listener.onStateChanged(owner, this, IGridNodeListener.State.GRID_BOOT);
        }
    }
}
