// Stand-in for the host (AE2): a grid of touching nodes: its storage (the mounted storages by priority), patterns and crafting CPUs.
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
import it.unimi.dsi.fastutil.objects.Object2LongMap;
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
        NODES.stream().map(n -> n.grid).filter(Objects::nonNull).distinct().toList().forEach(Grid::tick);
    }

    private void tick() {
        List.copyOf(cpus).forEach(Cpu::tick);
        KeyCounter now = new KeyCounter();
        getAvailableStacks(now);
        cached = now;
    }

    /** Every group of touching nodes (found through the capability) becomes one new grid. */
    private static void rebuild(Level level) {
        Set<BlockPos> seen = new HashSet<>();
        for (Node<?> start : List.copyOf(NODES)) {
            if (start.level != level || !seen.add(start.pos)) { continue; }
            Grid grid = new Grid();
            Deque<BlockPos> todo = new ArrayDeque<>(List.of(start.pos));
            for (BlockPos pos; (pos = todo.poll()) != null; ) {
                IInWorldGridNodeHost host = level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, pos, null);
                if (host == null || !(host.getGridNode(null) instanceof Node<?> node)) { continue; }
                grid.members.add(node);
                for (Direction d : Direction.values()) {
                    if (seen.add(pos.relative(d))) { todo.add(pos.relative(d)); }
                }
            }
            grid.members.forEach(n -> n.setGrid(grid));
        }
    }

    @Override public IStorageService getStorageService() { return this; }
    @Override public ICraftingService getCraftingService() { return this; }
    @Override public MEStorage getInventory() { return this; }
    @Override public KeyCounter getCachedInventory() { return cached; }
    @Override public Component getDescription() { return Component.literal("ME"); }

    private <S extends IGridNodeService> Stream<S> services(Class<S> type) {
        return members.stream().map(n -> type.cast(n.services.get(type))).filter(Objects::nonNull);
    }

    private List<MEStorage> mounts() {
        List<Map.Entry<Integer, MEStorage>> mounts = new ArrayList<>();
        services(IStorageProvider.class).forEach(p -> p.mountInventories((inventory, priority) -> mounts.add(Map.entry(priority, inventory))));
        return mounts.stream().sorted(Map.Entry.comparingByKey(Comparator.reverseOrder())).map(Map.Entry::getValue).toList();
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

    private Stream<IPatternDetails> patterns() {
        return services(ICraftingProvider.class).flatMap(p -> p.getAvailablePatterns().stream()).distinct();
    }

    @Override
    public Collection<IPatternDetails> getCraftingFor(AEKey what) {
        return patterns().filter(p -> p.getOutputs().stream().anyMatch(o -> o.what().equals(what))).toList();
    }

    @Override
    public Set<AEKey> getCraftables(AEKeyFilter filter) {
        return patterns().flatMap(p -> p.getOutputs().stream()).map(GenericStack::what).filter(filter::matches)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override public boolean isRequesting(AEKey what) { return getRequestedAmount(what) > 0; }
    @Override public boolean isRequestingAny() { return cpus.stream().anyMatch(c -> !c.waiting.isEmpty()); }
    @Override public long getRequestedAmount(AEKey what) { return cpus.stream().mapToLong(c -> c.waiting.get(what)).sum(); }
    @Override public ImmutableSet<ICraftingCPU> getCpus() { return ImmutableSet.copyOf(cpus); }

    /** Patterns are read on every query here. */
    @Override
    public void refreshNodeCraftingProvider(IGridNode node) {
    }

    /** One CPU per job: the used items are taken from storage now, or the job is refused. */
    @Override
    public ICraftingSubmitResult submitJob(ICraftingPlan job, Object requester, ICraftingCPU target, boolean prioritizePower, IActionSource src) {
        if (job.simulation() || !job.missingItems().isEmpty()) { return () -> CraftingSubmitErrorCode.INCOMPLETE_PLAN; }
        for (Object2LongMap.Entry<AEKey> e : job.usedItems()) {
            if (extract(e.getKey(), e.getLongValue(), Actionable.SIMULATE, src) < e.getLongValue()) { return () -> CraftingSubmitErrorCode.MISSING_INGREDIENT; }
        }
        Cpu cpu = new Cpu(job);
        job.usedItems().forEach(e -> cpu.inventory.add(e.getKey(), extract(e.getKey(), e.getLongValue(), Actionable.MODULATE, src)));
        cpus.add(cpu);
        return () -> null;
    }

    /** AE2's CraftingService member (found by reflection): CPUs waiting for the key take it. */
    public long insertIntoCpus(AEKey what, long amount, Actionable mode) {
        long taken = 0;
        for (Cpu cpu : cpus) {
            long n = Math.min(amount - taken, cpu.waiting.get(what));
            if (n > 0 && mode == Actionable.MODULATE) {
                cpu.waiting.remove(what, n);
                cpu.inventory.add(what, n);
            }
            taken += Math.max(0, n);
        }
        return taken;
    }

    /** Host: a one-level plan for a player's request (AE2 calculates it in the background). */
    public ICraftingPlan plan(AEKey what, long amount) {
        KeyCounter used = new KeyCounter();
        KeyCounter missing = new KeyCounter();
        KeyCounter stock = new KeyCounter();
        getAvailableStacks(stock);
        IPatternDetails pattern = getCraftingFor(what).stream().findFirst().orElse(null);
        long per = pattern == null ? 0 : pattern.getOutputs().stream().filter(o -> o.what().equals(what)).mapToLong(GenericStack::amount).sum();
        long runs = per == 0 ? 0 : (amount + per - 1) / per;
        for (IPatternDetails.IInput in : pattern == null ? new IPatternDetails.IInput[0] : pattern.getInputs()) {
            AEKey key = in.getPossibleInputs()[0].what();
            long need = in.getMultiplier() * runs;
            long have = Math.min(need, stock.get(key));
            stock.remove(key, have);
            used.add(key, have);
            missing.add(key, need - have);
        }
        if (pattern == null) { missing.add(what, amount); }
        return new CraftingPlan(new GenericStack(what, amount), 0, !missing.isEmpty(), false, used, new KeyCounter(), missing,
                pattern == null ? Map.of() : Map.of(pattern, runs));
    }

    /** A job: pushes its patterns to providers, waits for their outputs, then puts everything it holds into storage. */
    private final class Cpu implements ICraftingCPU {
        private final ICraftingPlan plan;
        private final Map<IPatternDetails, Long> todo;
        private final KeyCounter inventory = new KeyCounter();
        private final KeyCounter waiting = new KeyCounter();

        private Cpu(ICraftingPlan plan) {
            this.plan = plan;
            this.todo = new LinkedHashMap<>(plan.patternTimes());
        }

        private void tick() {
            todo.replaceAll((pattern, runs) -> runs > 0 && push(pattern) ? runs - 1 : runs);
            if (waiting.isEmpty() && todo.values().stream().allMatch(r -> r == 0)) { cancelJob(); }
        }

        /** One run: the inputs go to the first provider of the pattern that accepts them. */
        private boolean push(IPatternDetails pattern) {
            IPatternDetails.IInput[] inputs = pattern.getInputs();
            KeyCounter[] holder = new KeyCounter[inputs.length];
            for (int i = 0; i < inputs.length; i++) {
                AEKey key = inputs[i].getPossibleInputs()[0].what();
                if (inventory.get(key) < inputs[i].getMultiplier()) {
                    restore(holder);
                    return false;
                }
                holder[i] = new KeyCounter();
                holder[i].add(key, inputs[i].getMultiplier());
                inventory.remove(key, inputs[i].getMultiplier());
            }
            pattern.getOutputs().forEach(o -> waiting.add(o.what(), o.amount()));
            if (services(ICraftingProvider.class).anyMatch(p -> !p.isBusy() && p.getAvailablePatterns().contains(pattern) && p.pushPattern(pattern, holder))) {
                return true;
            }
            pattern.getOutputs().forEach(o -> waiting.remove(o.what(), o.amount()));
            restore(holder);
            return false;
        }

        /** What a provider left in the holder comes back to the CPU. */
        private void restore(KeyCounter[] holder) {
            Stream.of(holder).filter(Objects::nonNull).forEach(h -> h.forEach(e -> inventory.add(e.getKey(), e.getLongValue())));
        }

        @Override public boolean isBusy() { return true; }
        @Override public CraftingJobStatus getJobStatus() { return new CraftingJobStatus(plan.finalOutput()); }

        /** Ends the job: what it holds goes back into storage. */
        @Override
        public void cancelJob() {
            cpus.remove(this);
            List.copyOf(inventory.keySet()).forEach(k -> insert(k, inventory.get(k), Actionable.MODULATE, IActionSource.empty()));
        }
    }

    /** A managed node: joins a grid when created, leaves it when destroyed. */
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
                setGrid(null);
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
