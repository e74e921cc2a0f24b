/*
 * Holds the tool-level settings as one JSON object. It starts as the code defaults, start replaces
 * it with the stored "tool_level" config (defaults as fallback), and stop sets it back to the
 * defaults. A static instance, set by bind and cleared by clear, lets static code read single
 * values through value. start also sends the JSON to each online player, and syncPlayer sends it
 * to one.
 */
package br.com.torsania.trupemod.toollevel;

import static br.com.torsania.trupemod.api.SiteJson.obj;

import br.com.torsania.trupemod.evolution.EvolutionService;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.storage.GameSqliteStore;

import com.google.gson.JsonObject;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** The tool-level config: the game database's "tool_level" scope over the code defaults; sent as EvolutionSync. */
public final class ToolLevelConfigService {
    /**
     * Volatile because value reads it from static callers without locking.
     */
    private static volatile ToolLevelConfigService instance;

    private final MinecraftServer server;
    /**
     * Swapped as a whole on start and stop, never changed in place.
     */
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
        config = GameSqliteStore.loadConfig("tool_level", defaults());
        server.getPlayerList().getPlayers().forEach(this::syncPlayer);
    }

    public void stop() {
        config = defaults();
    }

    public void syncPlayer(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.EvolutionSyncPayload(config.toString()));
    }

    /** The fallback when no service is bound. */
    public static long value(String key, long fallback) {
        ToolLevelConfigService service = instance;
        // An unbound service or a missing key gives the fallback; for example, value("xpPerBlock",
        // 1) with nothing bound returns 1.
        return service != null && service.config.has(key) ? service.config.get(key).getAsLong() : fallback;
    }

    private static JsonObject defaults() {
        return obj("xpPerBlock", ToolLevelHandler.XP_PER_BLOCK, "xpPerLevel", ToolLevelHandler.XP_PER_LEVEL,
                "maxLevel", ToolLevelHandler.MAX_LEVEL, "nodeCost", EvolutionService.NODE_COST);
    }
}
