// Stand-in for the host (AE2 and Refined Storage 2): their blocks a player places here, and the launcher's ae/rs lines.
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
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.networking.WirelessTransmitterBlockEntity;
import com.refinedmods.refinedstorage.common.support.network.AbstractBaseNetworkNodeContainerBlockEntity;
import com.refinedmods.refinedstorage.common.support.resource.*;
import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;
import java.util.*;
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

    private StorageMods() {
    }

    /** What AE2 and RS2 register at load: their blocks, block entity types and capabilities. */
    static RegisterCapabilitiesEvent load(List<String> mods, RegisterCapabilitiesEvent event) {
        if (mods.contains("ae2")) {
            aeType = type(AePart::new, "ae2", "drive", "pattern_provider");
            event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, aeType, (be, side) -> be);
        }
        if (mods.contains("refinedstorage")) {
            var capability = RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability();
            rsType = type(RsPart::new, "refinedstorage", "disk_drive", "autocrafter");
            transmitterType = type((pos, state) -> new WirelessTransmitterBlockEntity(transmitterType, pos, state), "refinedstorage", "wireless_transmitter");
            event.registerBlockEntity(capability, rsType, (be, side) -> be.getContainerProvider());
            event.registerBlockEntity(capability, transmitterType, (be, side) -> be.getContainerProvider());
        }
        return event;
    }

    private static <T extends BlockEntity> BlockEntityType<T> type(BlockEntityType.BlockEntitySupplier<T> factory, String namespace, String... names) {
        Block[] blocks = Stream.of(names).map(n -> Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath(namespace, n), new Piece(factory)))
                .toArray(Block[]::new);
        return new BlockEntityType<>(factory, false, blocks);
    }

    /** ae|rs X Y Z state|list|insert R N|extract R N|pattern R N .. R N|craft R N, rs X Y Z upgrade ITEM|range. */
    static String line(Level level, String[] w) {
        BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
        BlockEntity be = level.getBlockEntity(pos);
        long n = w.length > 6 ? Long.parseLong(w[w.length - 1]) : 0;
        if (w[4].equals("state")) { return level.getBlockState(pos).toString(); }
        if (w[0].equals("ae")) {
            IInWorldGridNodeHost host = level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, pos, null);
            IGridNode node = host == null ? null : host.getGridNode(null);
            if (node == null || node.getGrid() == null) { return "no AE2 grid here"; }
            Grid grid = (Grid) node.getGrid();
            return switch (w[4]) {
                case "list" -> {
                    KeyCounter all = new KeyCounter();
                    grid.getAvailableStacks(all);
                    yield join(Stream.concat(all.keySet().stream().map(k -> all.get(k) + " " + k),
                            grid.getCpus().stream().map(c -> "crafting " + c.getJobStatus().crafting().amount() + " " + c.getJobStatus().crafting().what())));
                }
                case "insert" -> "inserted " + grid.insert(aeKey(w[5]), n, Actionable.MODULATE, IActionSource.empty());
                case "extract" -> "extracted " + grid.extract(aeKey(w[5]), n, Actionable.MODULATE, IActionSource.empty());
                case "pattern" -> {
                    List<GenericStack> stacks = new ArrayList<>();
                    for (int i = 5; i + 1 < w.length; i += 2) { stacks.add(new GenericStack(aeKey(w[i]), Long.parseLong(w[i + 1]))); }
                    ((AePart) be).patterns.add(PatternDetailsHelper.decodePattern(PatternDetailsHelper.encodeProcessingPattern(
                            stacks.subList(0, stacks.size() - 1), stacks.subList(stacks.size() - 1, stacks.size())), level));
                    yield "pattern added";
                }
                case "craft" -> {
                    ICraftingPlan plan = grid.plan(aeKey(w[5]), n);
                    ICraftingSubmitResult result = grid.submitJob(plan, null, null, true, IActionSource.empty());
                    yield result.successful() ? "job started" : "refused: " + result.errorCode() + " missing " + plan.missingItems();
                }
                default -> throw new IllegalArgumentException("ae: " + w[4]);
            };
        }
        if (!(be instanceof AbstractBaseNetworkNodeContainerBlockEntity<?> rs)) { return "no RS block here"; }
        if (be instanceof WirelessTransmitterBlockEntity t && w[4].equals("upgrade")) { return t.addUpgrade(new ItemStack(item(w[5]))) ? "installed" : "refused"; }
        if (be instanceof WirelessTransmitterBlockEntity t && w[4].equals("range")) { return "range " + t.getRange(); }
        Network network = rs.getContainerProvider().getContainers().get(0).node().getNetwork();
        if (network == null) { return "no RS network here"; }
        StorageNetworkComponent storage = network.getComponent(StorageNetworkComponent.class);
        AutocraftingNetworkComponent autocrafting = network.getComponent(AutocraftingNetworkComponent.class);
        return switch (w[4]) {
            case "list" -> join(Stream.concat(storage.getAll().stream().map(a -> a.amount() + " " + a.resource()),
                    autocrafting.getStatuses().stream().map(s -> "task " + s.info().amount() + " " + s.info().resource() + " " + s.state())));
            case "insert" -> "inserted " + storage.insert(rsKey(w[5]), n, Action.EXECUTE, PLAYER);
            case "extract" -> "extracted " + storage.extract(rsKey(w[5]), n, Action.EXECUTE, PLAYER);
            case "pattern" -> {
                List<Ingredient> ingredients = new ArrayList<>();
                for (int i = 5; i + 3 < w.length; i += 2) { ingredients.add(new Ingredient(Long.parseLong(w[i + 1]), List.of(rsKey(w[i])))); }
                ((RsPart) be).crafter.addPattern(new Pattern(UUID.randomUUID(),
                        PatternLayout.external(ingredients, List.of(new ResourceAmount(rsKey(w[w.length - 2]), n)))));
                yield "pattern added";
            }
            case "craft" -> autocrafting.startTask(rsKey(w[5]), n, PLAYER, true, CancellationToken.NONE).map(id -> "task started").orElse("missing resources");
            default -> throw new IllegalArgumentException("rs: " + w[4]);
        };
    }

    private static String join(Stream<String> parts) {
        String s = parts.collect(Collectors.joining(", "));
        return s.isEmpty() ? "(empty)" : s;
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) { throw new IllegalArgumentException("unknown item or fluid " + id); }
        return item;
    }

    private static AEKey aeKey(String id) {
        Fluid fluid = BuiltInRegistries.FLUID.getValue(Identifier.parse(id));
        return fluid != null ? AEFluidKey.of(new FluidStack(fluid, 1, DataComponentPatch.EMPTY)) : AEItemKey.of(new ItemStack(item(id)));
    }

    private static ResourceKey rsKey(String id) {
        Fluid fluid = BuiltInRegistries.FLUID.getValue(Identifier.parse(id));
        return fluid != null ? new FluidResource(fluid, DataComponentPatch.EMPTY) : ItemResource.ofItemStack(new ItemStack(item(id)));
    }

    /** A block of these mods; RS blocks tick their nodes (activeness first, as RS does). */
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
                }
            };
        }
    }

    /** An ME drive or pattern provider: a grid node with an in-memory storage and patterns. */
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

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (mode == Actionable.MODULATE) { stored.add(what, amount); }
            return amount;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long n = Math.min(amount, stored.get(what));
            if (mode == Actionable.MODULATE) { stored.remove(what, n); }
            return n;
        }

        @Override public void getAvailableStacks(KeyCounter out) { stored.forEach(e -> out.add(e.getKey(), e.getLongValue())); }
        @Override public List<IPatternDetails> getAvailablePatterns() { return patterns; }
        @Override public boolean isBusy() { return false; }

        /** The machine behind the provider: the inputs are used up; the outputs go to waiting CPUs, the rest into storage. */
        @Override
        public boolean pushPattern(IPatternDetails pattern, KeyCounter[] inputHolder) {
            if (!(node.getGrid() instanceof Grid grid) || !patterns.contains(pattern)) { return false; }
            pattern.getOutputs().forEach(o -> grid.insert(o.what(), o.amount() - grid.insertIntoCpus(o.what(), o.amount(), Actionable.MODULATE),
                    Actionable.MODULATE, IActionSource.empty()));
            return true;
        }
    }

    /** An RS disk drive or autocrafter: an in-memory storage (seen through an external storage node) and an autocrafter node. */
    private static final class RsPart extends AbstractBaseNetworkNodeContainerBlockEntity<ExternalStorageNetworkNode> implements ExternalStorageProvider {
        private final Map<ResourceKey, Long> stored = new LinkedHashMap<>();
        private final Crafter crafter = new Crafter();

        RsPart(BlockPos pos, BlockState state) {
            super(rsType, pos, state, new ExternalStorageNetworkNode(0, System::currentTimeMillis));
            mainNetworkNode.initialize(this);
            containers.addContainer(RefinedStorageApi.INSTANCE.createNetworkNodeContainer(this, crafter).build());
        }

        @Override
        public void doWork() {
            super.doWork();
            crafter.doWork();
        }

        @Override
        protected void activenessChanged(boolean active) {
            super.activenessChanged(active);
            crafter.setActive(active);
        }

        @Override
        public Iterator<ResourceAmount> iterator() {
            return stored.entrySet().stream().map(e -> new ResourceAmount(e.getKey(), e.getValue())).iterator();
        }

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

        /** The autocrafter: its patterns, and the machine that turns a batch of ingredients into the outputs. */
        private final class Crafter extends SimpleNetworkNode implements PatternProvider {
            private final List<Pattern> patterns = new ArrayList<>();
            private final TaskContainer tasks = new TaskContainer(this);
            private final ExternalPatternSinkId id = ExternalPatternSinkId.create();

            Crafter() { super(0); }

            void addPattern(Pattern pattern) {
                patterns.add(pattern);
                if (network instanceof ParentContainer parent) { parent.add(this, pattern, 0); }
            }

            @Override
            public void onAddedIntoContainer(ParentContainer parent) {
                tasks.onAddedIntoContainer(parent);
                patterns.forEach(p -> parent.add(this, p, 0));
            }

            @Override public void onRemovedFromContainer(ParentContainer parent) { patterns.forEach(p -> parent.remove(this, p)); }

            @Override
            public void setNetwork(Network newNetwork) {
                if (network != null) { tasks.detachAll(storage()); }
                super.setNetwork(newNetwork);
                if (network != null) { tasks.attachAll(storage()); }
            }

            @Override
            public void addTask(Task task) {
                tasks.add(task, List.of(storage()));
                ((ParentContainer) network).taskAdded(this, task);
            }

            @Override
            public void doWork() {
                if (network != null && isActive()) { tasks.step(network, StepBehavior.DEFAULT, (pattern, sink) -> { }); }
            }

            @Override
            public ExternalPatternSink.Result insertAll(Pattern pattern, Collection<ResourceAmount> resources, Action action) {
                if (action == Action.EXECUTE) { pattern.layout().outputs().forEach(o -> storage().insert(o.resource(), o.amount(), Action.EXECUTE, PLAYER)); }
                return ExternalPatternSink.Result.ACCEPTED;
            }

            @Override public ExternalPatternSinkId getId() { return id; }

            private StorageNetworkComponent storage() { return network.getComponent(StorageNetworkComponent.class); }
        }
    }
}
