/*
 * Runs tool evolution on the server: the evolution app opens with dataJson for the main-hand tool,
 * and each EvolutionAction either refreshes or upgrades one node, always answering with a result
 * payload that carries a fresh dataJson. Node ranks live in the tool's data compound under
 * "nodes", keyed by node id and read through ToolLevelHandler. upgrade checks the tool, the node,
 * the rank cap and the material stock before it takes materials, writes the rank and calls
 * EvolutionBonusGameplayHandler.apply. rank is the shared reader used both by the JSON and by the
 * attribute handler.
 */
package br.com.torsania.trupemod.evolution;

import static br.com.torsania.trupemod.api.SiteJson.obj;

import br.com.torsania.trupemod.content.TrupeMaterialsBootstrap;
import br.com.torsania.trupemod.economy.EconomyService;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.toollevel.ToolLevelConfigService;
import br.com.torsania.trupemod.toollevel.ToolLevelHandler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Tool evolution: node ranks on a held tool, each costing NODE_COST material, capped by the tool's level. */
public final class EvolutionService {
    /** Default: material items per node rank. */
    public static final long NODE_COST = 1;
    /**
     * Shown in messages and in the JSON; isMaterial matches the item itself, not this name.
     */
    private static final String MATERIAL_NAME = "Essência Evolutiva";

    /**
     * perRank is the attribute amount added per rank; maxRank is the ceiling before the tool-level
     * cap applies.
     */
    public record Node(String id, String name, String description, Holder<Attribute> attribute, double perRank, int maxRank) {}

    /**
     * Node ids are the keys in the tool's "nodes" compound and part of the modifier ids, so
     * renaming one leaves ranks already stored under the old key unread; list order is the order
     * of the JSON nodes.
     */
    public static final List<Node> NODES = List.of(
            new Node("lifesteal", "Roubo de vida", "+2% do dano causado volta como vida", TrupeEvolutionAttributes.LIFESTEAL, 0.02D, 5),
            new Node("dano", "Dano", "+1 de dano de ataque", Attributes.ATTACK_DAMAGE, 1.0D, 5),
            new Node("eficiencia", "Eficiência", "+2 de eficiência de mineração", Attributes.MINING_EFFICIENCY, 2.0D, 5));

    /** The phone's "evolution" app. */
    public static void open(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenEvolutionPayload(dataJson(player).toString()));
    }

    /** Serverbound EvolutionAction: "refresh" or "upgrade" (nodeId, amount ranks) on the main-hand tool. */
    public static void handleAction(ServerPlayer player, TrupePayloads.EvolutionActionPayload payload) {
        // The upgrade amount is clamped to at least 1, so zero or negative ranks are never
        // requested; "refresh" yields null (no message); any other action gives an error text.
        String message = "upgrade".equals(payload.action()) ? upgrade(player, payload.nodeId(), Math.max(1, payload.amount()))
                : "refresh".equals(payload.action()) ? null : "Ação desconhecida.";
        // Success means no message, or an upgrade message, which alone starts with "+".
        boolean ok = message == null || message.startsWith("+");
        PacketDistributor.sendToPlayer(player, new TrupePayloads.EvolutionActionResultPayload(ok,
                message == null ? "" : message, dataJson(player).toString()));
    }

    /** Raises a node; returns the message ("+…" on success). */
    private static String upgrade(ServerPlayer player, String nodeId, int amount) {
        ItemStack tool = player.getMainHandItem();
        if (!ToolLevelHandler.isTool(tool)) {
            return "Segure uma ferramenta na mão.";
        }
        // Linear search over NODES; an unknown id returns before any tool data is read.
        Node node = NODES.stream().filter(n -> n.id().equals(nodeId)).findFirst().orElse(null);
        if (node == null) {
            return "Nó de evolução desconhecido.";
        }
        CompoundTag data = ToolLevelHandler.toolData(tool);
        CompoundTag nodes = data.getCompoundOrEmpty("nodes");
        int rank = nodes.getIntOr(node.id(), 0);
        // Example: dano has maxRank 5; on a level-3 tool the cap is 3, so at rank 2 an amount of 2
        // gives 4 > 3 and is refused with the cap message, while a node already at rank 5 gets the
        // maximum message.
        int cap = Math.min(node.maxRank(), ToolLevelHandler.level(data));
        if (rank + amount > cap) {
            return rank >= node.maxRank() ? node.name() + " já está no máximo."
                    : "Nível da ferramenta insuficiente: o rank máximo agora é " + cap + ".";
        }
        // The cost is the configured nodeCost (default NODE_COST) times amount, truncated to int:
        // at 1 per rank, amount 3 costs 3.
        int cost = (int) (ToolLevelConfigService.value("nodeCost", NODE_COST) * amount);
        if (countMaterial(player) < cost) {
            return "Faltam materiais: precisa de " + cost + " " + MATERIAL_NAME + ".";
        }
        // Materials are taken only after the count check has passed, and before the rank is
        // written.
        EconomyService.take(player.getInventory(), EvolutionService::isMaterial, cost);
        nodes.putInt(node.id(), rank + amount);
        // The node compound is put back into data, and data back onto the tool, so the new rank
        // persists on the stack.
        data.put("nodes", nodes);
        ToolLevelHandler.setToolData(tool, data);
        EvolutionBonusGameplayHandler.apply(player);
        return "+" + amount + " em " + node.name() + " (rank " + (rank + amount) + ").";
    }

    /**
     * Returns 0 for a non-tool or for a node with no recorded rank.
     */
    static int rank(ItemStack stack, Node node) {
        return ToolLevelHandler.isTool(stack) ? ToolLevelHandler.toolData(stack).getCompoundOrEmpty("nodes").getIntOr(node.id(), 0) : 0;
    }

    private static int countMaterial(ServerPlayer player) {
        return EconomyService.count(player.getInventory(), EvolutionService::isMaterial);
    }

    private static boolean isMaterial(ItemStack stack) {
        return stack.is(TrupeMaterialsBootstrap.ESSENCIA_EVOLUTIVA.get());
    }

    /**
     * Without a tool an empty compound is read, so level, xp and ranks take their defaults and
     * toolName is empty.
     */
    private static JsonObject dataJson(ServerPlayer player) {
        ItemStack tool = player.getMainHandItem();
        boolean hasTool = ToolLevelHandler.isTool(tool);
        CompoundTag data = hasTool ? ToolLevelHandler.toolData(tool) : new CompoundTag();
        int level = ToolLevelHandler.level(data);
        JsonArray nodes = new JsonArray();
        NODES.forEach(n -> nodes.add(obj("id", n.id(), "name", n.name(), "description", n.description(),
                "maxRank", n.maxRank(), "rank", rank(tool, n))));
        // These keys must match EvolutionCatalog.Data and Node for the client parse to fill them.
        return obj("hasTool", hasTool, "toolName", hasTool ? tool.getHoverName().getString() : "", "level", level,
                "xp", data.getLongOr("xp", 0), "xpToNext", ToolLevelHandler.xpForNextLevel(level),
                "materialName", MATERIAL_NAME, "materialCount", countMaterial(player),
                "nodeCost", ToolLevelConfigService.value("nodeCost", NODE_COST), "nodes", nodes);
    }
}
