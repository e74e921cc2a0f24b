/*
 * Keeps each player's RPG profile in a live cache, loading it from the game database on first
 * access and writing it back through saveProfile, which also queues the profile JSON for
 * drainChangedProfiles. addXp raises levels on a linear curve read from RpgConfigService, grants
 * stat points, then saves and pushes the profile to the client. handleAction serves the client's
 * RPG app, answering most actions through reply, which attaches the current profile; ranking sends
 * its own payload. Stats become attribute modifiers through applyStats, and delayed syncs wait in
 * a list that a tick listener, registered on first use, drains once each entry's tick arrives.
 */
package br.com.torsania.trupemod.rpg;

import static br.com.torsania.trupemod.api.SiteJson.obj;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.TrupeNotify;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.playerclass.ClassFeatureService;
import br.com.torsania.trupemod.playerclass.ClassManaHandler;
import br.com.torsania.trupemod.playerclass.ClassPowerHandler;
import br.com.torsania.trupemod.playerclass.ClassTreeRegistry;
import br.com.torsania.trupemod.storage.GameSqliteStore;
import br.com.torsania.trupemod.storage.TrupeServerPaths;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** RPG profiles (game database + live cache), XP and levels, stat points, ranking and the RPG app's actions. */
public final class RpgService {
    /** Default: level L to L+1 takes XP_PER_LEVEL * L XP. */
    public static final long XP_PER_LEVEL = 100;
    /** Default: stat points granted per level gained. */
    public static final int POINTS_PER_LEVEL = 1;
    /** Default level cap. */
    public static final int MAX_LEVEL = 100;
    /** Default: how many players the ranking lists. */
    private static final int RANKING_SIZE = 10;
    /** Default attribute bonus per stat point (attack, health, speed). */
    private static final Map<String, Double> STAT_BONUS = Map.of("forca", 0.5, "vitalidade", 1.0, "agilidade", 0.001);

    /**
     * Cache keyed by player UUID: getProfile fills it lazily, forgetProfiles empties it, and
     * ranking lets its entries override database rows.
     */
    private static final Map<UUID, RpgProfile> PROFILES = new ConcurrentHashMap<>();
    /**
     * Latest JSON per player saved since the last drain. Insertion order is kept, and a second
     * save of the same player overwrites its entry instead of adding one. Every access
     * synchronizes on this map because LinkedHashMap has no locking of its own.
     */
    private static final Map<UUID, JsonObject> CHANGED = new LinkedHashMap<>();
    /**
     * Pending delayed syncs. Synchronizing on this list also guards tickListenerAdded.
     */
    private static final List<Delayed> DELAYED = new ArrayList<>();
    /**
     * Makes repeated scheduling register one listener only. forgetProfiles leaves it set, so the
     * listener stays registered after the list is cleared.
     */
    private static boolean tickListenerAdded;

    /**
     * dueTick is an absolute server tick count, compared with getTickCount in onServerTick.
     */
    private record Delayed(ServerPlayer player, long dueTick) {}

    /**
     * Linear cost: with the default of 100, level 3 needs 300 XP to reach level 4. Levels below 1
     * count as 1, so level 0 costs the same as level 1.
     */
    public static long xpForNextLevel(int level) {
        return RpgConfigService.value("xpPerLevel", XP_PER_LEVEL) * Math.max(1, level);
    }

    public static RpgProfile getProfile(ServerPlayer player) {
        // The database is read only on a cache miss; a failed or empty load still caches a fresh
        // profile.
        RpgProfile profile = PROFILES.computeIfAbsent(player.getUUID(), id -> load(id, player.getGameProfile().name()));
        // Refreshed on every call, so a renamed player's current name reaches later saves and the
        // ranking.
        profile.setName(player.getGameProfile().name());
        return profile;
    }

    /** Writes the profile to the game database and queues it for the sync bridge. */
    public static void saveProfile(ServerPlayer player, RpgProfile profile) {
        // Cached before the write, so this object becomes the live profile even if the database
        // write fails.
        PROFILES.put(profile.uuid(), profile);
        JsonObject json = profile.toJson();
        synchronized (CHANGED) {
            CHANGED.put(profile.uuid(), json);
        }
        try {
            // Level and xp also go into their own columns beside the full JSON. A failure is only
            // logged, so the cache and the sync queue still hold the change.
            GameSqliteStore.saveRpgProfile(TrupeServerPaths.gameDatabasePath(), profile.uuid(), profile.name(),
                    profile.level(), profile.xp(), json.toString());
        } catch (Exception e) {
            TrupeMod.LOGGER.error("Falha ao salvar perfil RPG de {}", profile.name(), e);
        }
    }

    /** Profiles saved since the last call, for the sync bridge. */
    public static List<JsonObject> drainChangedProfiles() {
        synchronized (CHANGED) {
            // Copying and clearing under one lock puts a concurrent save either in this batch or
            // in the next, never in neither.
            List<JsonObject> out = new ArrayList<>(CHANGED.values());
            CHANGED.clear();
            return out;
        }
    }

    /** Server stop: a later server reads the database again. */
    static void forgetProfiles() {
        // The next getProfile reloads from the database. Pending delayed syncs are dropped as
        // well.
        PROFILES.clear();
        synchronized (DELAYED) {
            DELAYED.clear();
        }
    }

    public static void syncProfile(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.RpgProfileSyncPayload(getProfile(player).toJson().toString()));
    }

    /** After the delay (server ticks) sends the profile and class syncs. */
    public static void syncPlayerStatsDelayed(ServerPlayer player, int ticks) {
        MinecraftServer server = player.level().getServer();
        // Without a server there is no tick count, so nothing is scheduled.
        if (server == null) {
            return;
        }
        synchronized (DELAYED) {
            if (!tickListenerAdded) {
                NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, RpgService::onServerTick);
                tickListenerAdded = true;
            }
            // Negative delays clamp to 0, so the entry becomes due on the next post-tick.
            DELAYED.add(new Delayed(player, server.getTickCount() + Math.max(0, ticks)));
        }
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        List<ServerPlayer> due = new ArrayList<>();
        synchronized (DELAYED) {
            // ArrayList.add returns true, so the predicate removes exactly the due entries and
            // collects their players as a side effect. A player scheduled twice appears twice in
            // due.
            DELAYED.removeIf(d -> d.dueTick() <= event.getServer().getTickCount() && due.add(d.player()));
        }
        for (ServerPlayer player : due) {
            // A player who left while waiting gets no modifiers and no packets.
            if (player.hasDisconnected()) {
                continue;
            }
            // Modifiers are applied before the profile and class syncs go out.
            applyStats(player, getProfile(player));
            syncProfile(player);
            syncClass(player);
        }
    }

    private static void syncClass(ServerPlayer player) {
        ClassManaHandler.syncMana(player);
        ClassFeatureService.syncAura(player);
        ClassFeatureService.syncDwarfStature(player);
    }

    /** Adds XP, raising the level (and stat points) as often as the curve allows. */
    public static void addXp(ServerPlayer player, long amount) {
        // Zero or negative amounts change nothing: no message, no save, no sync.
        if (amount <= 0) {
            return;
        }
        RpgProfile profile = getProfile(player);
        int maxLevel = (int) RpgConfigService.value("maxLevel", MAX_LEVEL);
        long xp = profile.xp() + amount;
        int gained = 0;
        // Example with the default curve: level 2 with 150 XP gains 400, giving 550. It pays 200
        // to reach level 3 (350 left), then 300 to reach level 4 (50 left), and stops because 50
        // is below 400; gained is 2.
        while (profile.level() < maxLevel && xp >= xpForNextLevel(profile.level())) {
            xp -= xpForNextLevel(profile.level());
            profile.setLevel(profile.level() + 1);
            gained++;
        }
        // At the cap, leftover XP is clamped to one level's cost so it cannot keep growing; below
        // the cap the remainder is kept as is.
        profile.setXp(profile.level() >= maxLevel ? Math.min(xp, xpForNextLevel(profile.level())) : xp);
        if (gained > 0) {
            // Points scale with levels gained, e.g. 2 levels times the default 1 gives 2 points.
            int points = gained * (int) RpgConfigService.value("pointsPerLevel", POINTS_PER_LEVEL);
            profile.setStatPoints(profile.statPoints() + points);
            player.sendSystemMessage(Component.literal(
                    "[Trupe] Você subiu para o nível " + profile.level() + "! +" + points + " ponto(s) de atributo."));
        } else {
            TrupeNotify.actionBar(player, "+" + amount + " XP");
        }
        // Saved and synced whether or not a level was gained.
        saveProfile(player, profile);
        syncProfile(player);
    }

    /** RpgAction: refresh, spend, ranking, power (stat = power id), class (stat = class id, once). */
    public static void handleAction(ServerPlayer player, TrupePayloads.RpgActionPayload payload) {
        // A null action becomes empty and falls through to the unknown-action reply.
        String action = payload.action() == null ? "" : payload.action();
        RpgProfile profile = getProfile(player);
        switch (action) {
            case "refresh" -> reply(player, true, "");
            case "spend" -> {
                String stat = payload.stat();
                if (!RpgProfile.STATS.contains(stat)) {
                    reply(player, false, "Atributo inválido.");
                } else if (profile.statPoints() < 1) {
                    reply(player, false, "Você não tem pontos de atributo.");
                } else {
                    // Each spend request moves exactly one point into one stat.
                    profile.setStatPoints(profile.statPoints() - 1);
                    profile.setStat(stat, profile.stat(stat) + 1);
                    saveProfile(player, profile);
                    // The modifier is refreshed at once so the new stat takes effect before the
                    // reply; mana is resynced afterwards.
                    applyStats(player, profile);
                    ClassManaHandler.syncMana(player);
                    reply(player, true, "+1 em " + RpgCatalog.statName(stat) + ".");
                }
            }
            // Ranking answers with its own payload instead of reply.
            case "ranking" -> PacketDistributor.sendToPlayer(player, new TrupePayloads.RpgRankingPayload(ranking(player).toString()));
            case "power" -> {
                // usePower returns null on success; otherwise its text is passed to the client as
                // the refusal.
                String refusal = ClassPowerHandler.usePower(player, payload.stat() == null ? "" : payload.stat());
                reply(player, refusal == null, refusal == null ? "" : refusal);
            }
            case "class" -> {
                String id = payload.stat() == null ? "" : payload.stat();
                // A class is chosen only once: any non-empty class refuses a new choice, even the
                // same id.
                if (!profile.playerClass().isEmpty()) {
                    reply(player, false, "Você já é " + ClassTreeRegistry.className(profile.playerClass()) + ".");
                } else if (!ClassTreeRegistry.isClass(id)) {
                    reply(player, false, "Classe inválida.");
                } else {
                    profile.setPlayerClass(id);
                    saveProfile(player, profile);
                    syncClass(player);
                    reply(player, true, "Você agora é " + ClassTreeRegistry.className(id) + ".");
                }
            }
            default -> reply(player, false, "Ação desconhecida.");
        }
    }

    /** The phone's "rpg" app. */
    public static void open(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenRpgPayload(getProfile(player).toJson().toString()));
    }

    /**
     * Every reply carries the current profile JSON alongside the ok flag and message.
     */
    private static void reply(ServerPlayer player, boolean ok, String message) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.RpgActionResultPayload(ok, message,
                getProfile(player).toJson().toString()));
    }

    /** Top players by level then XP; live profiles override database rows. */
    static JsonObject ranking(ServerPlayer viewer) {
        // Database rows go in first; the later putAll of PROFILES replaces them by UUID with the
        // live copies.
        Map<UUID, RpgProfile> all = new HashMap<>();
        try {
            for (String json : GameSqliteStore.listRpgProfiles(TrupeServerPaths.gameDatabasePath())) {
                RpgProfile p = RpgProfile.fromJson(JsonParser.parseString(json).getAsJsonObject());
                all.put(p.uuid(), p);
            }
        } catch (Exception e) {
            // Rows read before a failure stay in the map, and live profiles are still added.
            TrupeMod.LOGGER.warn("Ranking RPG: falha ao ler o banco local", e);
        }
        // Loads the viewer into the cache so they are always ranked and selfPosition is never left
        // at 0.
        getProfile(viewer);
        all.putAll(PROFILES);
        List<RpgProfile> sorted = new ArrayList<>(all.values());
        // reversed applies to the whole comparator: higher level first, then higher XP, so (5, 10)
        // comes before (5, 3), which comes before (4, 900). Full ties keep the HashMap's
        // unspecified order.
        sorted.sort(Comparator.comparingInt(RpgProfile::level).thenComparingLong(RpgProfile::xp).reversed());
        JsonArray entries = new JsonArray();
        int selfPosition = 0;
        for (int i = 0; i < sorted.size(); i++) {
            RpgProfile p = sorted.get(i);
            if (p.uuid().equals(viewer.getUUID())) {
                selfPosition = i + 1;
            }
            // Only the first RANKING_SIZE become entries, but the loop covers every profile so the
            // viewer's position is found even below the top.
            if (i < RANKING_SIZE) {
                entries.add(obj("position", i + 1, "name", p.name(), "class", p.playerClass(), "level", p.level(),
                        "xp", p.xp()));
            }
        }
        return obj("entries", entries, "selfPosition", selfPosition);
    }

    private static RpgProfile load(UUID id, String name) {
        try {
            String json = GameSqliteStore.loadRpgProfile(TrupeServerPaths.gameDatabasePath(), id);
            // A missing or blank row means no saved profile yet.
            if (json != null && !json.isBlank()) {
                return RpgProfile.fromJson(JsonParser.parseString(json).getAsJsonObject());
            }
        } catch (Exception e) {
            TrupeMod.LOGGER.error("Falha ao ler perfil RPG de {}", name, e);
        }
        // Also reached after a read or parse error, which has been logged.
        return new RpgProfile(id, name);
    }

    /** Stats as permanent attribute modifiers with fixed ids. */
    static void applyStats(ServerPlayer player, RpgProfile profile) {
        applyStat(player, Attributes.ATTACK_DAMAGE, "forca", profile);
        applyStat(player, Attributes.MAX_HEALTH, "vitalidade", profile);
        applyStat(player, Attributes.MOVEMENT_SPEED, "agilidade", profile);
        // If max health dropped, for example after loading a profile with lower vitalidade,
        // current health is clamped to the new maximum.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    private static void applyStat(ServerPlayer player, Holder<Attribute> attribute, String stat, RpgProfile profile) {
        AttributeInstance instance = player.getAttribute(attribute);
        // An entity without this attribute is skipped.
        if (instance == null) {
            return;
        }
        // A fixed id per stat lets the removal below replace the old modifier instead of stacking
        // a new one on each call.
        Identifier id = TrupeMod.id("rpg_stat_" + stat);
        instance.removeModifier(id);
        // For example, 4 points of vitalidade add 4.0 max health, and 4 of agilidade add 0.004
        // movement speed. Zero points leave the modifier removed.
        double value = STAT_BONUS.get(stat) * profile.stat(stat);
        if (value > 0) {
            instance.addPermanentModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
        }
    }
}
