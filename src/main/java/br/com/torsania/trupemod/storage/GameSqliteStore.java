package br.com.torsania.trupemod.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The game database (config/trupemod/trupe-game.sqlite): a copy of the site's game tables, refreshed
 * by the start-up snapshot. Readers return empty results while the file does not exist; writers
 * create it. Helpers and their users: /work/tools/API.md.
 */
public final class GameSqliteStore {

    /** Local coin changes not yet pushed to the site live in players.coins_delta. */
    private static final String SCHEMA = """
            CREATE TABLE IF NOT EXISTS players (uuid TEXT PRIMARY KEY, name TEXT NOT NULL DEFAULT '',
                coins REAL NOT NULL DEFAULT 0, donor INTEGER NOT NULL DEFAULT 0, ban_reason TEXT NOT NULL DEFAULT '',
                coins_delta REAL NOT NULL DEFAULT 0);
            CREATE TABLE IF NOT EXISTS rpg_profiles (uuid TEXT PRIMARY KEY, name TEXT NOT NULL DEFAULT '',
                level INTEGER NOT NULL DEFAULT 1, xp INTEGER NOT NULL DEFAULT 0, profile_json TEXT NOT NULL);
            CREATE TABLE IF NOT EXISTS sell_prices (item_id TEXT PRIMARY KEY, price REAL NOT NULL);
            CREATE TABLE IF NOT EXISTS rpg_config (key TEXT PRIMARY KEY, value TEXT NOT NULL);
            CREATE TABLE IF NOT EXISTS tool_level_config (key TEXT PRIMARY KEY, value TEXT NOT NULL)
            """;

    public record PlayerRow(UUID uuid, String name, double coins, boolean donor, String banReason) {
        public boolean banned() {
            return !banReason.isBlank();
        }
    }

    private GameSqliteStore() {
    }

    public static void ensureSchema(Path db) throws SQLException, IOException {
        Files.createDirectories(db.toAbsolutePath().getParent());
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.toAbsolutePath());
             Statement st = c.createStatement()) {
            for (String sql : SCHEMA.split(";")) {
                st.execute(sql);
            }
        }
    }

    /**
     * Replaces the tables present in the snapshot with its rows, in one transaction, and returns the
     * number of players written. Unpushed local coin changes are kept on top of the site's balance.
     */
    public static int applySyncPayload(Path db, JsonObject payload) throws SQLException, IOException {
        try (Connection c = openForWrite(db)) {
            c.setAutoCommit(false);
            try {
                int players = 0;
                if (payload.has("players")) {
                    Map<String, Double> deltas = new HashMap<>();
                    try (ResultSet rs = c.createStatement().executeQuery("SELECT uuid, coins_delta FROM players WHERE coins_delta <> 0")) {
                        while (rs.next()) {
                            deltas.put(rs.getString(1), rs.getDouble(2));
                        }
                    }
                    update(c, "DELETE FROM players");
                    for (JsonElement e : payload.getAsJsonArray("players")) {
                        JsonObject p = e.getAsJsonObject();
                        String uuid = UUID.fromString(p.get("uuid").getAsString()).toString();
                        double delta = deltas.getOrDefault(uuid, 0.0);
                        update(c, "INSERT INTO players (uuid, name, coins, donor, ban_reason, coins_delta) VALUES (?, ?, ?, ?, ?, ?)",
                                uuid, str(p, "name"), num(p, "coins") + delta, p.has("donor") && p.get("donor").getAsBoolean() ? 1 : 0,
                                str(p, "banReason"), delta);
                        players++;
                    }
                }
                if (payload.has("rpgProfiles")) {
                    update(c, "DELETE FROM rpg_profiles");
                    for (JsonElement e : payload.getAsJsonArray("rpgProfiles")) {
                        JsonObject p = e.getAsJsonObject();
                        JsonObject profile = p.getAsJsonObject("profile");
                        update(c, "INSERT INTO rpg_profiles (uuid, name, level, xp, profile_json) VALUES (?, ?, ?, ?, ?)",
                                UUID.fromString(p.get("uuid").getAsString()).toString(), str(p, "name"),
                                (long) Math.max(1, num(profile, "level")), (long) num(profile, "xp"), profile.toString());
                    }
                }
                if (payload.has("sellPrices")) {
                    update(c, "DELETE FROM sell_prices");
                    for (JsonElement e : payload.getAsJsonArray("sellPrices")) {
                        JsonObject p = e.getAsJsonObject();
                        update(c, "INSERT INTO sell_prices (item_id, price) VALUES (?, ?)", p.get("itemId").getAsString(), num(p, "price"));
                    }
                }
                replaceKeyValues(c, "rpg_config", payload, "rpgConfig");
                replaceKeyValues(c, "tool_level_config", payload, "toolLevelConfig");
                c.commit();
                return players;
            } catch (SQLException | RuntimeException e) {
                c.rollback();
                throw e;
            }
        }
    }

    // Players and coins.

    /** The player's row, or null when the database or the row is missing. */
    public static PlayerRow loadPlayer(Path db, UUID uuid) throws SQLException {
        List<PlayerRow> rows = players(db, "WHERE uuid = ?", uuid.toString());
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The player with this name (any case), or null. */
    public static PlayerRow findPlayerByName(Path db, String name) throws SQLException {
        List<PlayerRow> rows = players(db, "WHERE lower(name) = lower(?)", name);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds delta (may be negative) to the balance and to the unpushed change; returns the new balance. */
    public static double addCoins(Path db, UUID uuid, String name, double delta) throws SQLException, IOException {
        try (Connection c = openForWrite(db)) {
            upsertPlayer(c, uuid, name);
            update(c, "UPDATE players SET coins = coins + ?, coins_delta = coins_delta + ? WHERE uuid = ?", delta, delta, uuid.toString());
            return players(c, "WHERE uuid = ?", uuid.toString()).get(0).coins();
        }
    }

    /** Unpushed coin changes by player, for the sync bridge. */
    public static Map<UUID, Double> pendingCoinDeltas(Path db) throws SQLException {
        Map<UUID, Double> out = new HashMap<>();
        try (Connection c = openForRead(db)) {
            if (c != null) {
                try (ResultSet rs = c.createStatement().executeQuery("SELECT uuid, coins_delta FROM players WHERE coins_delta <> 0")) {
                    while (rs.next()) {
                        out.put(UUID.fromString(rs.getString(1)), rs.getDouble(2));
                    }
                }
            }
        }
        return out;
    }

    /**
     * After a push (or any site answer carrying balances): forgets the pushed deltas and sets each
     * balance to the site's value plus what changed locally since.
     */
    public static void settleCoins(Path db, Map<UUID, Double> pushed, Map<UUID, Double> siteBalances) throws SQLException, IOException {
        try (Connection c = openForWrite(db)) {
            c.setAutoCommit(false);
            for (Map.Entry<UUID, Double> e : pushed.entrySet()) {
                update(c, "UPDATE players SET coins_delta = coins_delta - ? WHERE uuid = ?", e.getValue(), e.getKey().toString());
            }
            for (Map.Entry<UUID, Double> e : siteBalances.entrySet()) {
                update(c, "UPDATE players SET coins = ? + coins_delta WHERE uuid = ?", e.getValue(), e.getKey().toString());
            }
            c.commit();
        }
    }

    /** Sets (or, with a blank reason, clears) the player's ban reason; creates the row if needed. */
    public static void setBanReason(Path db, UUID uuid, String name, String reason) throws SQLException, IOException {
        try (Connection c = openForWrite(db)) {
            upsertPlayer(c, uuid, name);
            update(c, "UPDATE players SET ban_reason = ? WHERE uuid = ?", reason == null ? "" : reason.trim(), uuid.toString());
        }
    }

    /** Item id to coins per item. */
    public static Map<String, Double> loadSellPrices(Path db) throws SQLException {
        Map<String, Double> out = new LinkedHashMap<>();
        try (Connection c = openForRead(db)) {
            if (c != null) {
                try (ResultSet rs = c.createStatement().executeQuery("SELECT item_id, price FROM sell_prices ORDER BY item_id")) {
                    while (rs.next()) {
                        out.put(rs.getString(1), rs.getDouble(2));
                    }
                }
            }
        }
        return out;
    }

    /** Config key/values; kind "rpg" or "tool_level". */
    public static Map<String, String> loadConfig(Path db, String kind) throws SQLException {
        String table = switch (kind) {
            case "rpg" -> "rpg_config";
            case "tool_level" -> "tool_level_config";
            default -> throw new IllegalArgumentException("config desconhecida: " + kind);
        };
        Map<String, String> out = new LinkedHashMap<>();
        try (Connection c = openForRead(db)) {
            if (c != null) {
                try (ResultSet rs = c.createStatement().executeQuery("SELECT key, value FROM " + table + " ORDER BY key")) {
                    while (rs.next()) {
                        out.put(rs.getString(1), rs.getString(2));
                    }
                }
            }
        }
        return out;
    }

    // RPG profiles (JSON of RpgProfile.toJson).

    public static String loadRpgProfile(Path db, UUID uuid) throws SQLException {
        List<String> rows = profiles(db, "WHERE uuid = ?", uuid.toString());
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<String> listRpgProfiles(Path db) throws SQLException {
        return profiles(db, "");
    }

    public static void saveRpgProfile(Path db, UUID uuid, String name, int level, long xp, String json) throws SQLException, IOException {
        try (Connection c = openForWrite(db)) {
            update(c, "INSERT OR REPLACE INTO rpg_profiles (uuid, name, level, xp, profile_json) VALUES (?, ?, ?, ?, ?)",
                    uuid.toString(), name == null ? "" : name, level, xp, json);
        }
    }

    // Internals.

    private static Connection openForWrite(Path db) throws SQLException, IOException {
        ensureSchema(db);
        return DriverManager.getConnection("jdbc:sqlite:" + db.toAbsolutePath());
    }

    /** Null when the file does not exist yet, so reads never create it. */
    private static Connection openForRead(Path db) throws SQLException {
        return Files.exists(db) ? DriverManager.getConnection("jdbc:sqlite:" + db.toAbsolutePath()) : null;
    }

    private static void upsertPlayer(Connection c, UUID uuid, String name) throws SQLException {
        update(c, "INSERT OR IGNORE INTO players (uuid, name) VALUES (?, ?)", uuid.toString(), name == null ? "" : name);
        if (name != null && !name.isBlank()) {
            update(c, "UPDATE players SET name = ? WHERE uuid = ?", name, uuid.toString());
        }
    }

    private static List<PlayerRow> players(Path db, String where, Object... args) throws SQLException {
        try (Connection c = openForRead(db)) {
            return c == null ? List.of() : players(c, where, args);
        }
    }

    private static List<PlayerRow> players(Connection c, String where, Object... args) throws SQLException {
        List<PlayerRow> out = new ArrayList<>();
        try (PreparedStatement ps = prepare(c, "SELECT uuid, name, coins, donor, ban_reason FROM players " + where, args);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                out.add(new PlayerRow(UUID.fromString(rs.getString(1)), rs.getString(2), rs.getDouble(3), rs.getInt(4) != 0,
                        rs.getString(5)));
            }
        }
        return out;
    }

    private static List<String> profiles(Path db, String where, Object... args) throws SQLException {
        List<String> out = new ArrayList<>();
        try (Connection c = openForRead(db)) {
            if (c != null) {
                try (PreparedStatement ps = prepare(c, "SELECT profile_json FROM rpg_profiles " + where, args);
                     ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        out.add(rs.getString(1));
                    }
                }
            }
        }
        return out;
    }

    private static void replaceKeyValues(Connection c, String table, JsonObject payload, String key) throws SQLException {
        if (!payload.has(key)) {
            return;
        }
        update(c, "DELETE FROM " + table);
        for (Map.Entry<String, JsonElement> e : payload.getAsJsonObject(key).entrySet()) {
            JsonElement v = e.getValue();
            update(c, "INSERT INTO " + table + " (key, value) VALUES (?, ?)", e.getKey(),
                    v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    private static void update(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(c, sql, args)) {
            ps.executeUpdate();
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static double num(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsDouble() : 0;
    }
}
