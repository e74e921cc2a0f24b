package br.com.torsania.trupemod.toollevel;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.evolution.EvolutionService;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.storage.GameSqliteStore;
import br.com.torsania.trupemod.storage.TrupeServerPaths;

import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The tool-level config (tool XP per block, tool level curve, node cost) from the game database's
 * "tool_level" config scope over the code defaults, plus the evolution nodes; sent as EvolutionSync.
 */
public final class ToolLevelConfigService {
    private static volatile ToolLevelConfigService instance;

    private final MinecraftServer server;
    private volatile JsonObject config = defaults();

    public ToolLevelConfigService(MinecraftServer server) {
        this.server = server;
    }

    public static void bind(ToolLevelConfigService service) {
        instance = service;
    }

    public static void clear() {
        instance = null;
    }

    public void start() {
        JsonObject loaded = defaults();
        try {
            for (Map.Entry<String, String> e : GameSqliteStore.loadConfig(TrupeServerPaths.gameDatabasePath(), "tool_level").entrySet()) {
                if (loaded.has(e.getKey()) && loaded.get(e.getKey()).isJsonPrimitive()) {
                    loaded.addProperty(e.getKey(), Long.parseLong(e.getValue().trim()));
                }
            }
        } catch (Exception e) {
            TrupeMod.LOGGER.warn("Config de ferramentas: usando valores padrao ({})", e.toString());
        }
        config = loaded;
        server.getPlayerList().getPlayers().forEach(this::syncPlayer);
    }

    public void stop() {
        config = defaults();
    }

    public void syncPlayer(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.EvolutionSyncPayload(config.toString()));
    }

    /** A config number, or the fallback when no service is bound. */
    public static long value(String key, long fallback) {
        ToolLevelConfigService service = instance;
        return service != null && service.config.has(key) ? service.config.get(key).getAsLong() : fallback;
    }

    private static JsonObject defaults() {
        JsonObject json = new JsonObject();
        json.addProperty("xpPerBlock", ToolLevelHandler.XP_PER_BLOCK);
        json.addProperty("xpPerLevel", ToolLevelHandler.XP_PER_LEVEL);
        json.addProperty("maxLevel", ToolLevelHandler.MAX_LEVEL);
        json.addProperty("nodeCost", EvolutionService.NODE_COST);
        json.addProperty("material", EvolutionService.materialId());
        json.add("nodes", EvolutionService.nodesJson());
        return json;
    }
}
