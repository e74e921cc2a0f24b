// Stand-in for the host (AE2 and RS2): their blocks a player places here, and the launcher's ae/rs lines.
package host;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.crafting.*;
import appeng.api.networking.*;
import appeng.api.networking.crafting.*;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.*;
import appeng.api.storage.*;
import appeng.me.Grid;
import com.refinedmods.refinedstorage.api.autocrafting.*;
import com.refinedmods.refinedstorage.api.autocrafting.calculation.CancellationToken;
import com.refinedmods.refinedstorage.api.autocrafting.task.*;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.autocrafting.*;
import com.refinedmods.refinedstorage.api.network.impl.autocrafting.TaskContainer;
import com.refinedmods.refinedstorage.api.network.impl.node.SimpleNetworkNode;
import com.refinedmods.refinedstorage.api.network.impl.node.externalstorage.ExternalStorageNetworkNode;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.*;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.external.ExternalStorageProvider;
import com.refinedmods.refinedstorage.common.networking.WirelessTransmitterBlockEntity;
import com.refinedmods.refinedstorage.common.support.network.AbstractBaseNetworkNodeContainerBlockEntity;
import com.refinedmods.refinedstorage.common.support.resource.*;
import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;
import java.util.*;
import java.util.function.Function;
import java.util.stream.*;
import net.minecraft.core.*;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidStack;

public final class StorageMods {
    private static final Actor PLAYER = () -> "player";
    private static BlockEntityType<AePart> aeType;
    private static BlockEntityType<RsPart> rsType;
    private static BlockEntityType<WirelessTransmitterBlockEntity> transmitterType;
    private static BlockEntityType<Autocrafter> crafterType;

    /** What AE2 and RS2 register at load. */
    static RegisterCapabilitiesEvent load(List<String> mods, RegisterCapabilitiesEvent event) {
        Conduits.load(mods, event);
        if (mods.contains("ae2")) {
            aeType = type(AePart::new, "ae2", "drive", "pattern_provider");
            event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, aeType, (be, side) -> be);
        }
        if (mods.contains("refinedstorage")) {
            rsType = type(RsPart::new, "refinedstorage", "disk_drive");
            transmitterType = type((pos, state) -> new WirelessTransmitterBlockEntity(transmitterType, pos, state), "refinedstorage", "wireless_transmitter");
            crafterType = type(Autocrafter::new, "refinedstorage", "autocrafter");
            for (var type : List.of(rsType, transmitterType, crafterType)) {
                event.registerBlockEntity(RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability(), type, (be, side) -> be.getContainerProvider());
            }
        }
        return event;
    }

    static <T extends BlockEntity> BlockEntityType<T> type(BlockEntityType.BlockEntitySupplier<T> factory, String mod, String... names) {
        return new BlockEntityType<>(factory, false, Stream.of(names)
                .map(n -> Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath(mod, n), new Piece(factory))).toArray(Block[]::new));
    }

    /** ae|rs X Y Z state|list|insert RES N|extract RES N|pattern IN N OUT M|craft RES N; rs X Y Z upgrade ITEM|range. */
    static String line(Level level, String[] w) {
        BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
        BlockEntity be = level.getBlockEntity(pos);
        String op = w[4];
        boolean in = op.equals("insert");
        long n = w.length > 6 ? Long.parseLong(w[6]) : 0;
        switch (op) {
            case "state" -> { return level.getBlockState(pos).toString(); }
            case "range" -> { return "range " + ((WirelessTransmitterBlockEntity) be).getRange(); }
            case "upgrade" -> { return ((WirelessTransmitterBlockEntity) be).addUpgrade(new ItemStack(item(w[5]))) ? "installed" : "refused"; }
            default -> { if (!op.matches("insert|extract|list|pattern|craft")) { throw new IllegalArgumentException(op); } }
        }
        if (w[0].equals("ae")) {
            IInWorldGridNodeHost host = level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, pos, null);
            if (host == null || host.getGridNode(null) == null) { return "no AE2 grid here"; }
            Grid grid = (Grid) host.getGridNode(null).getGrid();
            KeyCounter all = new KeyCounter();
            grid.getAvailableStacks(all);
            IActionSource src = IActionSource.empty();
            if (op.equals("pattern")) {
                ((AePart) be).patterns.add(PatternDetailsHelper.decodePattern(PatternDetailsHelper.encodeProcessingPattern(List.of(new GenericStack(aeKey(w[5]), n)),
                        List.of(new GenericStack(aeKey(w[7]), Long.parseLong(w[8])))), level));
                return "pattern added";
            }
            if (op.equals("craft")) { return grid.submitJob(grid.plan(aeKey(w[5]), n), null, null, true, src).successful() ? "job started" : "missing ingredients"; }
            return op.equals("list") ? join(all.keySet().stream().map(k -> all.get(k) + " " + k))
                    : op + "ed " + (in ? grid.insert(aeKey(w[5]), n, Actionable.MODULATE, src) : grid.extract(aeKey(w[5]), n, Actionable.MODULATE, src));
        }
        var node = ((AbstractBaseNetworkNodeContainerBlockEntity<?>) be).getContainerProvider().getContainers().get(0).getNode();
        Network network = node.getNetwork();
        if (network == null) { return "no RS network here"; }
        StorageNetworkComponent storage = network.getComponent(StorageNetworkComponent.class);
        if (op.equals("pattern")) {
            Pattern p = new Pattern(UUID.randomUUID(), PatternLayout.external(List.of(new Ingredient(n, List.of(rsKey(w[5])))),
                    List.of(new ResourceAmount(rsKey(w[7]), Long.parseLong(w[8])))));
            ((Crafter) node).patterns.add(p);
            ((ParentContainer) network).add((Crafter) node, p, 0);
            return "pattern added";
        }
        if (op.equals("craft")) {
            return ((AutocraftingNetworkComponent) network).startTask(rsKey(w[5]), n, PLAYER, true, CancellationToken.NONE).map(id -> "task started").orElse("missing resources");
        }
        return op.equals("list") ? join(storage.getAll().stream().map(a -> a.amount() + " " + a.resource()))
                : op + "ed " + (in ? storage.insert(rsKey(w[5]), n, Action.EXECUTE, PLAYER) : storage.extract(rsKey(w[5]), n, Action.EXECUTE, PLAYER));
    }

    /** Groups of touching positions where lookup finds something. */
    public static <T> List<List<T>> groups(List<BlockPos> starts, Function<BlockPos, T> lookup) {
        Set<BlockPos> seen = new HashSet<>();
        List<List<T>> groups = new ArrayList<>();
        for (BlockPos start : starts) {
            Deque<BlockPos> todo = new ArrayDeque<>(seen.add(start) ? List.of(start) : List.of());
            List<T> group = new ArrayList<>();
            for (BlockPos pos; (pos = todo.poll()) != null; ) {
                T found = lookup.apply(pos);
                if (found != null && group.add(found)) {
                    Stream.of(Direction.values()).map(pos::relative).filter(seen::add).forEach(todo::add);
                }
            }
            groups.add(group);
        }
        return groups;
    }

    private static String join(Stream<String> stored) {
        String s = stored.collect(Collectors.joining(", "));
        return s.isEmpty() ? "(empty)" : s;
    }

    private static Item item(String id) {
        return Optional.ofNullable(BuiltInRegistries.ITEM.getValue(Identifier.parse(id))).orElseThrow(() -> new IllegalArgumentException("unknown item or fluid " + id));
    }

    private static AEKey aeKey(String id) {
        Fluid fluid = BuiltInRegistries.FLUID.getValue(Identifier.parse(id));
        return fluid != null ? AEFluidKey.of(new FluidStack(fluid, 1, DataComponentPatch.EMPTY)) : AEItemKey.of(new ItemStack(item(id)));
    }

    private static ResourceKey rsKey(String id) {
        Fluid fluid = BuiltInRegistries.FLUID.getValue(Identifier.parse(id));
        return fluid != null ? new FluidResource(fluid, DataComponentPatch.EMPTY) : ItemResource.ofItemStack(new ItemStack(item(id)));
    }

    /** A block of these mods or of Conduits; RS blocks tick their nodes, Runnables run. */
    private static final class Piece extends Block implements EntityBlock {
        private final BlockEntityType.BlockEntitySupplier<?> factory;

        Piece(BlockEntityType.BlockEntitySupplier<?> factory) {
            super(BlockBehaviour.Properties.of());
            this.factory = factory;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return factory.create(pos, state); }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            return (l, pos, s, be) -> {
                if (be instanceof AbstractBaseNetworkNodeContainerBlockEntity<?> rs) {
                    rs.updateActiveness(s, null);
                    rs.doWork();
                } else if (be instanceof Runnable r) { r.run(); }
            };
        }
    }

    /** An ME drive or pattern provider: a grid node with an in-memory storage and processing patterns. */
    private static final class AePart extends BlockEntity implements IInWorldGridNodeHost, MEStorage, IStorageProvider, ICraftingProvider {
        private final KeyCounter stored = new KeyCounter();
        private final List<IPatternDetails> patterns = new ArrayList<>();
        private final IManagedGridNode node = GridHelper.createManagedNode(this, (owner, n) -> { })
                .addService(IStorageProvider.class, this).addService(ICraftingProvider.class, this);

        AePart(BlockPos pos, BlockState state) { super(aeType, pos, state); }

        @Override
        public void clearRemoved() {
            super.clearRemoved();
            GridHelper.onFirstTick(this, be -> node.create(level, worldPosition));
        }

        @Override
        public void setRemoved() {
            super.setRemoved();
            node.destroy();
        }

        @Override public IGridNode getGridNode(Direction dir) { return node.getNode(); }
        @Override public void mountInventories(IStorageMounts mounts) { mounts.mount(this, 0); }
        @Override public Component getDescription() { return Component.literal("ME Drive"); }
        @Override public void getAvailableStacks(KeyCounter out) { stored.forEach(e -> out.add(e.getKey(), e.getLongValue())); }
        @Override public List<IPatternDetails> getAvailablePatterns() { return patterns; }
        /**
         * Always reports idle, unlike a real AE2 pattern provider, which stays busy while it still
         * holds inputs it has not yet sent out.
         */
        @Override public boolean isBusy() { return false; }

        /** The machine beside it uses the inputs; a tick later the outputs come back, to waiting CPUs first. */
        @Override
        public boolean pushPattern(IPatternDetails pattern, KeyCounter[] inputHolder) {
            // No machine receives the inputs here; the outputs are inserted into the grid on the
            // next tick, going to waiting CPUs first. A real AE2 pattern provider instead pushes
            // the inputs into an adjacent machine, and outputs come back only when something
            // returns them.
            Grid grid = (Grid) node.getGrid();
            Grid.onNextTick(() -> pattern.getOutputs().forEach(o -> grid.insert(o.what(), o.amount() - grid.insertIntoCpus(o.what(), o.amount(), Actionable.MODULATE),
                    Actionable.MODULATE, IActionSource.empty())));
            return true;
        }

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            // Takes every amount with no capacity limit and returns the full amount even when
            // simulating. A real ME drive's storage is bounded by the storage cells placed in it.
            if (mode == Actionable.MODULATE) { stored.add(what, amount); }
            return amount;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long n = Math.min(amount, stored.get(what));
            if (mode == Actionable.MODULATE) { stored.remove(what, n); }
            return n;
        }
    }

    /** An RS disk drive: an in-memory storage behind an external storage node. */
    private static final class RsPart extends AbstractBaseNetworkNodeContainerBlockEntity<ExternalStorageNetworkNode> implements ExternalStorageProvider {
        private final Map<ResourceKey, Long> stored = new LinkedHashMap<>();

        RsPart(BlockPos pos, BlockState state) {
            // Wraps an external storage node with zero energy use over an unbounded map. A real RS
            // disk drive uses its own node, which stores into the disks placed in it, each with a
            // set capacity.
            super(rsType, pos, state, new ExternalStorageNetworkNode(0, System::currentTimeMillis));
            mainNetworkNode.initialize(this);
        }

        @Override
        public Iterator<ResourceAmount> iterator() { return stored.entrySet().stream().map(e -> new ResourceAmount(e.getKey(), e.getValue())).iterator(); }

        @Override
        public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
            if (action == Action.EXECUTE) { stored.merge(resource, amount, Long::sum); }
            return amount;
        }

        @Override
        public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
            long n = Math.min(amount, stored.getOrDefault(resource, 0L));
            if (action == Action.EXECUTE && n > 0 && stored.merge(resource, -n, Long::sum) == 0) { stored.remove(resource); }
            return n;
        }
    }

    private static final class Autocrafter extends AbstractBaseNetworkNodeContainerBlockEntity<Crafter> {
        Autocrafter(BlockPos pos, BlockState state) { super(crafterType, pos, state, new Crafter()); }
    }

    /** An RS autocrafter's node: patterns, tasks, and the machine beside it (a craft's outputs go into the network). */
    private static final class Crafter extends SimpleNetworkNode implements PatternProvider {
        private final List<Pattern> patterns = new ArrayList<>();
        private final TaskContainer tasks = new TaskContainer(this);
        private final ExternalPatternSinkId id = ExternalPatternSinkId.create();

        Crafter() { super(0); }

        @Override public void onAddedIntoContainer(ParentContainer parent) { patterns.forEach(p -> parent.add(this, p, 0)); }
        @Override public void onRemovedFromContainer(ParentContainer parent) { patterns.forEach(p -> parent.remove(this, p)); }
        @Override public ExternalPatternSinkId getId() { return id; }

        @Override
        public void addTask(Task task) {
            tasks.add(task, List.of());
            ((ParentContainer) network).taskAdded(this, task);
        }

        @Override
        public void doWork() {
            if (network != null) { tasks.step(network, StepBehavior.DEFAULT, (pattern, sink) -> { }); }
        }

        @Override
        public ExternalPatternSink.Result insertAll(Pattern pattern, Collection<ResourceAmount> resources, Action action) {
            // The offered resources are ignored and no adjacent block is involved: on execute, the
            // pattern's outputs go straight into network storage, and the result is always
            // ACCEPTED. A real RS autocrafter hands the inputs to the block it faces and can be
            // refused.
            if (action == Action.EXECUTE) { pattern.layout().outputs().forEach(o -> network.getComponent(StorageNetworkComponent.class).insert(o.resource(), o.amount(), action, PLAYER)); }
            return ExternalPatternSink.Result.ACCEPTED;
        }
    }
}
