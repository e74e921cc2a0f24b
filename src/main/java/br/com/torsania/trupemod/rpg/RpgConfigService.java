/*
 * Keeps one instance per server, published through bind so that the static value method can read
 * it. start loads the "rpg" scope from GameSqliteStore over the defaults and pushes it to every
 * online player. stop goes back to the defaults. syncPlayer sends each player a copy of the config
 * with the current class list added. clear unbinds the instance and also drops RpgService's
 * remembered profiles.
 */
package br.com.torsania.trupemod.rpg;

import static br.com.torsania.trupemod.api.SiteJson.obj;

import br.com.torsania.trupemod.artisan.ArtisanHandler;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.playerclass.ClassTreeRegistry;
import br.com.torsania.trupemod.storage.GameSqliteStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** The RPG config (XP curve, XP rewards): the game database's "rpg" scope over the code defaults; sent as RpgSync. */
public final class RpgConfigService {
    /**
     * Null while unbound, so value returns its fallback.
     */
    private static volatile RpgConfigService instance;

    private final MinecraftServer server;
    /**
     * Volatile because start and stop replace the whole object while value may read it from
     * another thread.
     */
    private volatile JsonObject config = defaults();

    public RpgConfigService(MinecraftServer server) {
        this.server = server;
    }

    public static void bind(RpgConfigService service) {
        instance = service;
    }

    public static void clear() {
        instance = null;
        // Unbinding and forgetting profiles happen together, so cached profiles do not outlive the
        // service.
        RpgService.forgetProfiles();
    }

    public void start() {
        config = GameSqliteStore.loadConfig("rpg", defaults());
        server.getPlayerList().getPlayers().forEach(this::syncPlayer);
    }

    public void stop() {
        config = defaults();
    }

    public void syncPlayer(ServerPlayer player) {
        // Classes are added per send: ClassTreeRegistry is bootstrapped after start().
        JsonObject json = config.deepCopy();
        JsonArray classes = new JsonArray();
        // Each entry is {"id", "name"} in ClassTreeRegistry screen order. The array is empty if
        // classes have not been bootstrapped yet.
        ClassTreeRegistry.classIds().forEach(id -> classes.add(obj("id", id, "name", ClassTreeRegistry.className(id))));
        json.add("classes", classes);
        PacketDistributor.sendToPlayer(player, new TrupePayloads.RpgSyncPayload(json.toString()));
    }

    /** The fallback when no service is bound or the key is unknown. */
    public static long value(String key, long fallback) {
        RpgConfigService service = instance;
        // Example: value("xpPerKill", 5) returns the loaded number, or 5 if no service is bound or
        // the key is absent. A non-numeric stored value makes getAsLong throw.
        return service != null && service.config.has(key) ? service.config.get(key).getAsLong() : fallback;
    }

    private static JsonObject defaults() {
        // A new object is built on each call, so the field, the store's fallback and later resets
        // never share one mutable instance.
        return obj("xpPerLevel", RpgService.XP_PER_LEVEL, "maxLevel", RpgService.MAX_LEVEL,
                "pointsPerLevel", RpgService.POINTS_PER_LEVEL, "xpPerKill", RpgXpHandler.XP_PER_KILL,
                "xpPerCraft", ArtisanHandler.XP_PER_CRAFT);
    }
}
