// Stand-in for the host (Ender IO and vanilla): conduit bundles, chests and a furnace to place, the conduit screen, their launcher lines.
package host;

import com.enderio.enderio.api.*;
import com.enderio.enderio.api.conduits.*;
import com.enderio.enderio.api.conduits.bundle.ConduitBundle;
import com.enderio.enderio.api.conduits.connection.config.*;
import com.enderio.enderio.api.conduits.network.ConduitNetwork;
import com.enderio.enderio.api.conduits.network.node.ConduitNode;
import com.enderio.enderio.api.conduits.screen.*;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.Unpooled;
import java.util.*;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.*;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.*;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.*;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.*;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class Conduits {
    private static final Map<BlockPos, ConduitNode> NODES = new HashMap<>();
    private static final Map<String, Holder<Conduit<?, ?>>> DEFINITIONS = new HashMap<>();
    /** The furnace's one recipe; it smelts an item per tick (a default: no fuel or cook time here). */
    private static final Map<Item, Item> SMELTS = new HashMap<>();
    private static BlockEntityType<Box> boxType;
    private static BlockEntityType<Bundle> bundleType;
    private static Item filter;
    private static Item pattern;

    static void load(List<String> mods, RegisterCapabilitiesEvent event) {
        SMELTS.put(item("minecraft:cobblestone"), item("minecraft:stone"));
        boxType = StorageMods.type(Box::new, "minecraft", "chest", "furnace");
        // The side argument is ignored, so every face of a chest or furnace gets the same handler;
        // vanilla's furnace instead routes the top face to its input, the side faces to its fuel
        // and the bottom face to its result.
        event.registerBlockEntity(Capabilities.Item.BLOCK, boxType, (be, side) -> be.handler);
        pattern = mods.contains("refinedstorage") ? item("refinedstorage:pattern") : null;
        if (mods.contains("enderio")) {
            bundleType = StorageMods.type(Bundle::new, "enderio", "conduit");
            EnderIORegistries.CONDUIT_TYPE.stream().forEach(t -> t.exposedCapabilities.forEach(cap -> event.registerBlockEntity((BlockCapability) cap, bundleType,
                    (be, ctx) -> be.node == null ? null : be.node.holder().value().proxyCapability(be.getLevel(), be.node, be.node, (BlockCapability) cap, ctx))));
            filter = item("enderio:basic_item_filter");
            // This filter blocks only the one item id stored under deny and passes every other
            // stack unchanged, whereas Ender IO's basic item filter holds a list of items and can
            // be set to allow or to deny.
            event.registerItem(EnderIOCapabilities.ITEM_FILTER, (stack, ctx) -> (target, s) -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()
                    .equals(stack.get(DataComponents.CUSTOM_DATA).copyTag().getStringOr("deny", "")) ? ItemStack.EMPTY : s, filter);
            // Links are re-read on every server tick here rather than when a neighbouring block
            // changes, as in Ender IO.
            NeoForge.EVENT_BUS.addListener(ServerTickEvent.Pre.class, e -> refresh());
        }
    }

    private static Item item(String id) { return Registry.register(BuiltInRegistries.ITEM, Identifier.parse(id), new Item(new Item.Properties())); }

    /** Block updates: re-reads each node's links. */
    private static void refresh() {
        boolean changed = false;
        for (ConduitNode n : List.copyOf(NODES.values())) {
            Conduit c = n.holder().value();
            Set<Direction> before = links(n);
            for (Direction d : Direction.values()) {
                ConduitNode o = NODES.get(n.pos().relative(d));
                boolean toConduit = o != null && o.holder().value().type() == c.type() && c.canConnectToConduit(o.holder().value());
                boolean toBlock = !toConduit && c.canConnectToBlock(n.level(), n, n.pos(), d);
                if (toConduit) { n.conduitSides.add(d); } else { n.conduitSides.remove(d); }
                if (toBlock != n.blockSides.remove(d)) {
                    ConnectionConfig cfg = n.getConnectionConfig(d, c.type().connectionConfigType());
                    n.setConnectionConfig(d, toBlock ? cfg.reconnected() : cfg.disconnected());
                }
                if (toBlock) { n.blockSides.add(d); }
            }
            if (!before.equals(links(n))) {
                changed = true;
                c.onConnectionsUpdated(n, n.level(), n.pos(), links(n));
            }
        }
        if (changed) { ConduitNetwork.rebuild(NODES); }
    }

    private static Set<Direction> links(ConduitNode n) {
        Set<Direction> s = EnumSet.noneOf(Direction.class);
        s.addAll(n.blockSides);
        s.addAll(n.conduitSides);
        return s;
    }

    static void line(MinecraftServer server, String[] w) {
        Level level = server.overworld();
        ServerPlayer p = server.getPlayerList().getPlayerByName(w[1]);
        int at = p == null ? 1 : 2;
        BlockPos pos = w[0].matches("pattern|shift") ? null : new BlockPos(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
        String out = "[" + w[0] + " " + (pos == null ? w[1] : pos.toShortString()) + "] ";
        ConduitNode n = NODES.get(pos);
        switch (w[0]) {
            case "chest", "furnace" -> {
                if (!(level.getBlockEntity(pos) instanceof Box)) { level.setBlock(pos, BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(w[0])).defaultBlockState(), 3); }
                Box box = (Box) level.getBlockEntity(pos);
                try (Transaction t = Transaction.openRoot()) {
                    if (w.length > 5) { box.handler.insert(new ItemResource(BuiltInRegistries.ITEM.getValue(Identifier.parse(w[4]))), Integer.parseInt(w[5]), t); }
                    t.commit();
                }
                for (int i = 0; i < box.items.getContainerSize(); i++) { out += box.items.getItem(i).isEmpty() ? "" : " " + i + ":" + box.items.getItem(i); }
            }
            case "conduit" -> {
                if (w.length == 5) { // the definition is read by the type's codec
                    Holder<Conduit<?, ?>> def = DEFINITIONS.computeIfAbsent(w[4], id -> new Holder.Reference<>(ResourceKey.create(ResourceKey.createRegistryKey(Identifier.parse("enderio:conduit")), Identifier.parse(id)),
                            EnderIORegistries.CONDUIT_TYPE.getValue(Identifier.parse(id)).codec.codec().parse(JsonOps.INSTANCE, JsonParser.parseString("{\"texture\":\"" + id + "\",\"description\":\"" + id + "\"}")).getOrThrow()));
                    level.setBlock(pos, BuiltInRegistries.BLOCK.getValue(Identifier.parse("enderio:conduit")).defaultBlockState(), 3);
                    NODES.put(pos, n = ((Bundle) level.getBlockEntity(pos)).node = new ConduitNode(level, pos, def));
                    def.value().onCreated(n, level, pos, null);
                    refresh();
                } else if (w.length > 7) {
                    ItemStack f = new ItemStack(filter);
                    CompoundTag t = new CompoundTag();
                    t.putString("deny", w[7]);
                    CustomData.set(DataComponents.CUSTOM_DATA, f, t);
                    int slot = w[6].equals("extract") ? 0 : 1;
                    if (!n.holder().value().isItemValid(slot, f)) { throw new IllegalArgumentException("filter refused"); }
                    n.inventory(Direction.valueOf(w[4].toUpperCase(Locale.ROOT))).setStackInSlot(slot, f);
                }
                Conduit c = n.holder().value();
                out += EnderIORegistries.CONDUIT_TYPE.getKey(c.type()) + (n.conduitSides.isEmpty() ? "" : " conduits " + n.conduitSides);
                for (Direction d : n.blockSides) { out += " | " + d + " " + n.getConnectionConfig(d, c.type().connectionConfigType()); }
            }
            case "open" -> {
                Direction side = Direction.valueOf(w[5].toUpperCase(Locale.ROOT));
                CompoundTag extra = n.holder().value().getExtraGuiData((Bundle) level.getBlockEntity(pos), n, side);
                ConduitNode node = n;
                Minecraft.getInstance().execute(() -> Minecraft.getInstance().setScreen(new ConduitScreen(node, side, extra)));
                return;
            }
            case "pattern" -> {
                CompoundTag t = new CompoundTag();
                t.putString("id", UUID.randomUUID().toString());
                t.putString("in", w[2]);
                t.putInt("n", Integer.parseInt(w[3]));
                t.putString("out", w[4]);
                t.putInt("m", Integer.parseInt(w[5]));
                ItemStack s = new ItemStack(pattern);
                CustomData.set(DataComponents.CUSTOM_DATA, s, t);
                p.getInventory().add(s);
                out += t;
            }
            default -> { // shift-click
                out += "moved " + p.containerMenu.quickMoveStack(p, Integer.parseInt(w[2]));
            }
        }
        System.out.println(out);
    }

    private static final class Bundle extends BlockEntity implements ConduitBundle {
        /**
         * A bundle here holds at most one conduit, so hasConduitOfType can match only that
         * conduit's type; Ender IO bundles can hold several conduits of different types.
         */
        ConduitNode node;

        Bundle(BlockPos pos, BlockState state) { super(bundleType, pos, state); }

        @Override public boolean hasConduitOfType(ConduitType<?, ?> type) { return node != null && node.holder().value().type() == type; }

        @Override
        public void setRemoved() {
            super.setRemoved();
            if (node != null && NODES.remove(worldPosition, node)) { node.holder().value().onRemoved(node, level, worldPosition); }
        }
    }

    /** A chest or a furnace (slot 0 in, slot 1 out). */
    private static final class Box extends BlockEntity implements Runnable {
        /**
         * A furnace gets two slots here, input 0 and result 1, while vanilla's furnace has three
         * (fuel in 1, result in 2), so a slot number means something different here.
         */
        final SimpleContainer items;
        final Handler handler;

        Box(BlockPos pos, BlockState state) {
            super(boxType, pos, state);
            boolean furnace = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().equals("furnace");
            handler = new Handler(items = new SimpleContainer(furnace ? 2 : 27), furnace);
        }

        @Override
        public void run() {
            ItemStack in = items.getItem(0);
            ItemStack done = items.getItem(1);
            Item out = SMELTS.get(in.getItem());
            if (handler.furnace && out != null && (done.isEmpty() || done.is(out))) {
                items.setItem(0, in.copyWithCount(in.getCount() - 1));
                items.setItem(1, new ItemStack(out, done.getCount() + 1));
            }
        }
    }

    private record Handler(SimpleContainer c, boolean furnace) implements ResourceHandler<ItemResource> {
        @Override public int size() { return c.getContainerSize(); }
        @Override public ItemResource getResource(int i) { return ItemResource.of(c.getItem(i)); }
        @Override public int getAmountAsInt(int i) { return c.getItem(i).getCount(); }

        @Override
        public int insert(int i, ItemResource r, int n, TransactionContext tx) {
            int has = c.getItem(i).getCount();
            return furnace && (i != 0 || !SMELTS.containsKey(r.item())) || has > 0 && !getResource(i).equals(r) ? 0 : set(i, r, has, Math.min(n, r.getMaxStackSize() - has), tx);
        }

        @Override
        public int extract(int i, ItemResource r, int n, TransactionContext tx) {
            int has = c.getItem(i).getCount();
            return furnace && i != 1 || !getResource(i).equals(r) ? 0 : set(i, r, has, -Math.min(n, has), tx);
        }

        private int set(int i, ItemResource r, int has, int change, TransactionContext tx) {
            ItemStack old = c.getItem(i);
            tx.onRollback(() -> c.setItem(i, old));
            c.setItem(i, r.toStack(has + change));
            return Math.abs(change);
        }
    }

    private static final class ConduitScreen extends Screen implements ConduitScreenHelper, ConduitMenuDataAccess<ConnectionConfig> {
        private final ConduitNode node;
        private final Direction side;
        private final CompoundTag extra;
        private final ConnectionConfigType type;

        ConduitScreen(ConduitNode node, Direction side, CompoundTag extra) {
            super(Component.literal(node.holder().value().description().getString() + " (" + side + ")"));
            this.node = node;
            this.side = side;
            this.extra = extra;
            type = node.holder().value().type().connectionConfigType();
        }

        @Override protected void init() { ((ConduitScreenType) RegisterConduitScreenTypesEvent.TYPES.get(node.holder().value().type())).createWidgets(this, this); }
        @Override public <W extends AbstractWidget> W addRenderableWidget(W widget) { return super.addRenderableWidget(widget); }
        @Override public BlockPos getBlockPos() { return node.pos(); }
        @Override public CompoundTag getExtraGuiData() { return extra; }
        @Override public ConnectionConfig getConnectionConfig() { return node.getConnectionConfig(side, type); }

        @Override
        public void updateConnectionConfig(Function<ConnectionConfig, ConnectionConfig> change) {
            // The edited config round-trips through the stream codec but is then set straight on
            // the node, whereas Ender IO's screen sends the change to the server.
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            type.streamCodec().encode(buf, change.apply(getConnectionConfig()));
            node.setConnectionConfig(side, (ConnectionConfig) type.streamCodec().decode(buf));
        }
    }
}
