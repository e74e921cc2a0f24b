package br.com.torsania.trupemod.integration.enderio.rsconduit;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;
import com.enderio.enderio.api.conduits.connection.path.ConduitConnectionPath;
import com.enderio.enderio.api.conduits.network.ConduitNetwork;
import com.enderio.enderio.api.conduits.network.node.ConduitNode;
import com.enderio.enderio.api.conduits.ticker.ConduitTickerBase;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Ticker da rede de conduits RS: a cada tick roda a transferência dos baús, a transferência
 * por conexão, o provider de padrões (1x por nó) e a coleta dos itens da máquina adjacente
 * pra RS (1x por nó).
 */
public class TrupeRsStorageConduitTicker extends ConduitTickerBase<TrupeRsStorageConduit> {

    /**
     * The single shared instance; the constructor is private, so no other ticker of this type
     * exists.
     */
    public static final TrupeRsStorageConduitTicker INSTANCE = new TrupeRsStorageConduitTicker();

    private TrupeRsStorageConduitTicker() {
        // Passed as a method reference, so the registered conduit is looked up when the base class
        // asks for it, not while this class loads.
        super(TrupeRsStorageConduitBootstrap.RS_STORAGE_CONDUIT::get);
    }

    @Override
    protected void tickNetwork(ServerLevel level, ConduitNetwork network, List<Holder<Conduit<?, ?>>> tickableConduits) {
        // One path cache per network tick, shared by the chest transfer and every connection
        // transfer, so a path found once is reused for the rest of this tick and then dropped.
        Map<ConduitBlockConnection, List<ConduitConnectionPath>> pathCache = new HashMap<>();

        // The chest transfer runs before any per-connection transfer in the same tick.
        TrupeRsStorageChestTransfer.tickNetwork(level, network, tickableConduits, pathCache);

        // Posições de nó já processadas pelo provider de padrões neste tick.
        Set<BlockPos> tickedPositions = new HashSet<>();
        // Posições de nó já processadas pela coleta de itens da máquina neste tick.
        Set<BlockPos> craftExtractPositions = new HashSet<>();

        // A node with several connected faces appears once per connection; the two position sets
        // keep per-node work to the first connection met.
        for (ConduitBlockConnection bcon : network.blockConnections()) {
            // Skips connections whose node conduit isn't tickable, including their pattern
            // provider and collection.
            if (!tickableConduits.contains(bcon.node().conduit(conduitType()))) continue;

            TrupeRsStorageTransfer.tickBlockConnection(level, network, bcon, pathCache);
            // Provider de padrão roda 1x/nó, não por conexão.
            BlockPos nodePos = bcon.node().pos();
            // Set.add returns false for a position already seen this tick.
            if (tickedPositions.add(nodePos)) {
                bcon.node().getOrCreateNodeData(TrupeRsStorageNodeData.TYPE).tickPatternProvider();
            }

            // Coleta do bloco adjacente pra RS, 1x/nó (pela primeira conexão encontrada do nó).
            if (craftExtractPositions.add(nodePos)) {
                // Only the first connection of each node is collected from; its other faces get no
                // collection this tick.
                extractCraftOutputsViaConnection(level, bcon);
            }
        }
    }

    /**
     * Coleta itens de volta da máquina adjacente ao bloco conectado, se o nó tiver algum padrão.
     *
     * Tenta 2 handlers: a capability da conexão e a capability direta do bloco vizinho
     * (level.getCapability na face oposta); o segundo só é usado se for um handler diferente.
     */
    private void extractCraftOutputsViaConnection(ServerLevel level, ConduitBlockConnection connection) {
        ConduitNode node = connection.node();
        TrupeRsStorageNodeData nodeData = node.getOrCreateNodeData(TrupeRsStorageNodeData.TYPE);
        // Nodes without any pattern never pull items back from the machine.
        if (!nodeData.hasAnyPattern()) return;
        Direction face = connection.connectionSide();
        BlockPos machinePos = node.pos().relative(face);
        Network rsNetwork = nodeData.getNetwork();
        // Without an RS network or storage component there is nowhere to insert, so nothing is
        // touched.
        if (rsNetwork == null) return;
        StorageNetworkComponent storage = TrupeRsStorageNetworkAccess.storageOf(rsNetwork);
        if (storage == null) return;
        ResourceHandler<ItemResource> connHandler = connection.getSidedCapability(Capabilities.Item.BLOCK);
        if (connHandler != null) {
            doResourceBasedExtract(connHandler, storage);
        }
        // The neighbour is asked from its own side, the one facing back toward the node.
        Direction machineFace = face.getOpposite();
        ResourceHandler<ItemResource> directHandler = level.getCapability(Capabilities.Item.BLOCK,
                machinePos, machineFace);
        // The reference check stops the same handler from being drained twice in one call.
        if (directHandler != null && directHandler != connHandler) {
            doResourceBasedExtract(directHandler, storage);
        }
    }

    /**
     * Itera pelos slots do handler vizinho e move pra rede RS o quanto couber (SIMULATE→EXECUTE).
     * A extração roda dentro de Transaction.openRoot() e só commita se o insert cobrir tudo o que
     * foi extraído.
     */
    private void doResourceBasedExtract(ResourceHandler<ItemResource> handler, StorageNetworkComponent storage) {
        for (int slot = 0; slot < handler.size(); slot++) {
            ItemResource resource = handler.getResource(slot);
            if (resource.isEmpty()) continue;
            int amount = handler.getAmountAsInt(slot);
            if (amount <= 0) continue;
            // Stack do slot inteiro, usado só pra simular quanto cabe na RS.
            ItemStack template = resource.toStack(amount);
            long rsRoom = TrupeRsStorageNetworkAccess.insertDirect(storage, template, Action.SIMULATE);
            // The simulated room caps the extraction; 0 means the slot is left alone.
            if (rsRoom <= 0) continue;
            // E.g. 64 in the slot and room for 20 gives 20. The cast cannot overflow because the
            // result is never above amount.
            int toMove = (int) Math.min(amount, rsRoom);
            try (Transaction tx = Transaction.openRoot()) {
                int extracted = handler.extract(resource, toMove, tx);
                // Leaving the block without commit closes the transaction and undoes the
                // extraction.
                if (extracted <= 0) continue;
                ItemStack moved = resource.toStack(extracted);
                long inserted = TrupeRsStorageNetworkAccess.insertDirect(storage, moved, Action.EXECUTE);
                // A partial insert is taken back out of RS and skips the commit, so the extraction
                // on the machine side is undone when the transaction closes.
                if (inserted >= extracted) {
                    tx.commit();
                } else {
                    TrupeRsStorageNetworkAccess.extract(storage, moved, inserted, Action.EXECUTE);
                }
            }
        }
    }

}
