// Stand-in for the host (AE2): a grid of touching nodes: its storage (the mounted storages), patterns and crafting CPUs.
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
import appeng.crafting.CraftingPlan;
import com.google.common.collect.ImmutableSet;
import host.StorageMods;
import java.util.*;
import java.util.stream.*;
import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Grid implements IGrid, IStorageService, ICraftingService, MEStorage {
    private static final List<Node<?>> NODES = new ArrayList<>();
    private static final List<Runnable> NEXT_TICK = new ArrayList<>();
    private final List<Node<?>> members = new ArrayList<>();
    private final List<Cpu> cpus = new ArrayList<>();
    private KeyCounter cached = new KeyCounter();

    static {
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e -> tickAll());
    }

    public static void onNextTick(Runnable task) { NEXT_TICK.add(task); }

    private static void tickAll() {
        List<Runnable> due = List.copyOf(NEXT_TICK);
        NEXT_TICK.clear();
        due.forEach(Runnable::run);
        NODES.stream().map(n -> n.grid).filter(Objects::nonNull).distinct().forEach(g -> {
            List.copyOf(g.cpus).forEach(Cpu::tick);
            g.recount();
        });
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
        // The priority passed to the mount callback is dropped, so storages fill and drain in
        // mount order; AE2 orders mounted storages by priority.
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

    private Stream<ICraftingProvider> providers() {
        return members.stream().map(n -> (ICraftingProvider) n.services.get(ICraftingProvider.class)).filter(Objects::nonNull);
    }

    private static AEKey key(IPatternDetails.IInput input) { return input.getPossibleInputs()[0].what(); }

    @Override
    public Collection<IPatternDetails> getCraftingFor(AEKey what) {
        return providers().flatMap(p -> p.getAvailablePatterns().stream()).filter(p -> p.getOutputs().stream().anyMatch(o -> o.what().equals(what))).toList();
    }

    @Override
    public Set<AEKey> getCraftables(AEKeyFilter filter) {
        return providers().flatMap(p -> p.getAvailablePatterns().stream()).flatMap(p -> p.getOutputs().stream()).map(GenericStack::what).filter(filter::matches).collect(Collectors.toSet());
    }

    @Override public boolean isRequesting(AEKey what) { return getRequestedAmount(what) > 0; }
    @Override public boolean isRequestingAny() { return cpus.stream().anyMatch(c -> !c.waiting.isEmpty()); }
    @Override public long getRequestedAmount(AEKey what) { return cpus.stream().mapToLong(c -> c.waiting.get(what)).sum(); }
    @Override public ImmutableSet<ICraftingCPU> getCpus() { return ImmutableSet.copyOf(cpus); }

    /**
     * Empty because patterns are read from the providers on every query here, whereas AE2 caches
     * them and rebuilds that cache on this call.
     */
    @Override
    public void refreshNodeCraftingProvider(IGridNode node) {
    }

    /** One CPU per job; the plan's used items leave storage now. */
    @Override
    public ICraftingSubmitResult submitJob(ICraftingPlan job, Object requester, ICraftingCPU target, boolean prioritizePower, IActionSource src) {
        KeyCounter used = job.usedItems();
        if (used.keySet().stream().anyMatch(k -> extract(k, used.get(k), Actionable.SIMULATE, src) < used.get(k))) { return () -> CraftingSubmitErrorCode.MISSING_INGREDIENT; }
        Cpu cpu = new Cpu(job);
        used.forEach(e -> cpu.inventory.add(e.getKey(), extract(e.getKey(), e.getLongValue(), Actionable.MODULATE, src)));
        cpus.add(cpu);
        return () -> null;
    }

    /** AE2's CraftingService member (the bridge finds it by reflection): CPUs waiting for the key take it. */
    public long insertIntoCpus(AEKey what, long amount, Actionable mode) {
        long taken = 0;
        for (Cpu cpu : cpus) {
            long n = Math.min(amount - taken, cpu.waiting.get(what));
            if (mode == Actionable.MODULATE) {
                cpu.waiting.remove(what, n);
                cpu.inventory.add(what, n);
            }
            taken += n;
        }
        return taken;
    }

    /** Host: a player's request, planned one level deep. */
    public ICraftingPlan plan(AEKey what, long amount) {
        IPatternDetails p = getCraftingFor(what).stream().findFirst().orElseThrow(() -> new IllegalArgumentException("no pattern for " + what));
        long runs = (amount - 1) / p.getPrimaryOutput().amount() + 1;
        KeyCounter used = new KeyCounter();
        Stream.of(p.getInputs()).forEach(i -> used.add(key(i), i.getMultiplier() * runs));
        return new CraftingPlan(new GenericStack(what, amount), 0, false, false, used, new KeyCounter(), new KeyCounter(), Map.of(p, runs));
    }

    /** A job: pushes its pattern runs to providers, takes their outputs from insertIntoCpus, then empties into storage. */
    private final class Cpu implements ICraftingCPU {
        private final GenericStack output;
        private final Map<IPatternDetails, Long> todo;
        private final KeyCounter inventory = new KeyCounter(), waiting = new KeyCounter();

        private Cpu(ICraftingPlan plan) {
            output = plan.finalOutput();
            todo = new HashMap<>(plan.patternTimes());
        }

        private void tick() {
            todo.replaceAll((p, runs) -> runs > 0 && push(p) ? runs - 1 : runs);
            if (waiting.isEmpty() && todo.values().stream().allMatch(r -> r == 0)) { cancelJob(); }
        }

        private boolean push(IPatternDetails p) {
            if (Stream.of(p.getInputs()).anyMatch(i -> inventory.get(key(i)) < i.getMultiplier())) { return false; }
            KeyCounter[] holder = Stream.of(p.getInputs()).map(i -> new KeyCounter()).toArray(KeyCounter[]::new);
            for (int i = 0; i < holder.length; i++) { holder[i].add(key(p.getInputs()[i]), p.getInputs()[i].getMultiplier()); }
            move(holder, -1);
            if (providers().anyMatch(c -> !c.isBusy() && c.getAvailablePatterns().contains(p) && c.pushPattern(p, holder))) {
                p.getOutputs().forEach(o -> waiting.add(o.what(), o.amount()));
                return true;
            }
            move(holder, 1); // what the provider left comes back
            return false;
        }

        private void move(KeyCounter[] holder, int sign) { Stream.of(holder).forEach(h -> h.forEach(e -> inventory.add(e.getKey(), sign * e.getLongValue()))); }

        @Override public boolean isBusy() { return true; }
        @Override public CraftingJobStatus getJobStatus() { return new CraftingJobStatus(output); }

        @Override
        public void cancelJob() {
            if (cpus.remove(this)) { List.copyOf(inventory.keySet()).forEach(k -> insert(k, inventory.get(k), Actionable.MODULATE, IActionSource.empty())); }
        }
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

        /**
         * These four setters keep nothing here, while AE2 applies the tag name, idle power draw,
         * in-world exposure and flags to the node.
         */
        @Override public IManagedGridNode setTagName(String tagName) { return this; }
        @Override public IManagedGridNode setIdlePowerUsage(double usagePerTick) { return this; }
        @Override public IManagedGridNode setInWorldNode(boolean accessible) { return this; }
        @Override public IManagedGridNode setFlags(GridFlags... flags) { return this; }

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
        /**
         * Booted as soon as the node joins a grid, with none of the boot delay AE2 grids go
         * through.
         */
        @Override public boolean hasGridBooted() { return grid != null; }
        /**
         * Counts as powered once the node is in a grid; no energy is checked, unlike AE2, where
         * this depends on the grid's stored energy.
         */
        @Override public boolean isPowered() { return grid != null; }
        @Override public IGridNode getNode() { return isReady() ? this : null; }
        @Override public IGrid getGrid() { return grid; }

        private void setGrid(Grid newGrid) {
            grid = newGrid;
            listener.onStateChanged(owner, this, IGridNodeListener.State.GRID_BOOT);
        }
    }
}
