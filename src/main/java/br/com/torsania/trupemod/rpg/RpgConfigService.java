package br.com.torsania.trupemod.rpg;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.artisan.ArtisanHandler;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.playerclass.ClassTreeRegistry;
import br.com.torsania.trupemod.storage.GameSqliteStore;
import br.com.torsania.trupemod.storage.TrupeServerPaths;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The RPG config (numbers of the XP curve, XP rewards) read from the game database's "rpg"
 * config scope, with the code defaults for missing keys; sent to clients as RpgSync.
 */
public final class RpgConfigService {
    private static volatile RpgConfigService instance;

    private final MinecraftServer server;
    private volatile JsonObject config = defaults();

    public RpgConfigService(MinecraftServer server) {
        this.server = server;
    }

    public static void bind(RpgConfigService service) {
        instance = service;
    }

    public static void clear() {
        instance = null;
        RpgService.forgetProfiles();
    }

    /** Reads the config values from the game database (the initial sync has run by now). */
    public void start() {
        JsonObject loaded = defaults();
        try {
            for (Map.Entry<String, String> e : GameSqliteStore.loadConfig(TrupeServerPaths.gameDatabasePath(), "rpg").entrySet()) {
                if (loaded.has(e.getKey()) && loaded.get(e.getKey()).isJsonPrimitive()) {
                    loaded.addProperty(e.getKey(), Long.parseLong(e.getValue().trim()));
                }
            }
        } catch (Exception e) {
            TrupeMod.LOGGER.warn("Config RPG: usando valores padrao ({})", e.toString());
        }
        config = loaded;
        server.getPlayerList().getPlayers().forEach(this::syncPlayer);
    }

    public void stop() {
        config = defaults();
    }

    public void syncPlayer(ServerPlayer player) {
        // Classes are added per send: ClassTreeRegistry is bootstrapped after start().
        JsonObject json = config.deepCopy();
        JsonArray classes = new JsonArray();
        for (String id : ClassTreeRegistry.classIds()) {
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.addProperty("name", ClassTreeRegistry.className(id));
            classes.add(c);
        }
        json.add("classes", classes);
        PacketDistributor.sendToPlayer(player, new TrupePayloads.RpgSyncPayload(json.toString()));
    }

    /** A config number, or the fallback when no service is bound or the key is unknown. */
    public static long value(String key, long fallback) {
        RpgConfigService service = instance;
        return service != null && service.config.has(key) ? service.config.get(key).getAsLong() : fallback;
    }

    private static JsonObject defaults() {
        JsonObject json = new JsonObject();
        json.addProperty("xpPerLevel", RpgService.XP_PER_LEVEL);
        json.addProperty("maxLevel", RpgService.MAX_LEVEL);
        json.addProperty("pointsPerLevel", RpgService.POINTS_PER_LEVEL);
        json.addProperty("xpPerKill", RpgXpHandler.XP_PER_KILL);
        json.addProperty("xpPerCraft", ArtisanHandler.XP_PER_CRAFT);
        JsonArray stats = new JsonArray();
        for (String stat : RpgProfile.STATS) {
            JsonObject s = new JsonObject();
            s.addProperty("id", stat);
            s.addProperty("name", RpgCatalog.statName(stat));
            s.addProperty("description", RpgCatalog.statDescription(stat));
            stats.add(s);
        }
        json.add("stats", stats);
        return json;
    }
}
