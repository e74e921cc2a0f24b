/*
 * Keeps players, RPG profiles, sell prices and two key-value config tables in a SQLite file
 * through JDBC, opening a new connection per call. Writes use openForWrite, which creates the
 * directory and tables first; reads use read, which returns no rows while the file is missing.
 * applySyncPayload replaces the snapshot tables from the site's JSON in one transaction while
 * keeping coins_delta, the local coin change not yet pushed. addCoins grows that delta,
 * pendingCoinDeltas reads it, and settleCoins subtracts what was pushed and rebases balances on
 * the site's values.
 */
package br.com.torsania.trupemod.storage;

import br.com.torsania.trupemod.TrupeMod;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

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

/** The game database: a copy of the site's game tables; reads never create the file, writes do. */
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
    /**
     * Players with a nonzero local change; used before the players table is replaced and to
     * collect the pending deltas.
     */
    private static final String DELTAS = "SELECT uuid, coins_delta FROM players WHERE coins_delta <> 0";

    public record PlayerRow(UUID uuid, String name, double coins, boolean donor, String banReason) {
        public boolean banned() {
            return !banReason.isBlank();
        }
    }

    /**
     * Per-row callback that may throw SQLException, so lambdas can call ResultSet getters
     * directly.
     */
    private interface RowReader {
        void read(ResultSet rs) throws SQLException;
    }

    public static void ensureSchema(Path db) throws SQLException, IOException {
        Files.createDirectories(db.toAbsolutePath().getParent());
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.toAbsolutePath());
             Statement st = c.createStatement()) {
            // Each CREATE TABLE IF NOT EXISTS runs as its own statement, and running them again
            // leaves existing tables and data untouched.
            for (String sql : SCHEMA.split(";")) {
                st.execute(sql);
            }
        }
    }

    /** Replaces the snapshot's tables in one transaction, keeping unpushed coin changes; returns the players written. */
    public static int applySyncPayload(Path db, JsonObject payload) throws SQLException, IOException {
        try (Connection c = openForWrite(db)) {
            // Deletes and inserts commit together; a rollback leaves the previous snapshot whole.
            c.setAutoCommit(false);
            try {
                int players = 0;
                // An absent section leaves its table untouched; a present but empty array empties
                // it.
                if (payload.has("players")) {
                    Map<String, Double> deltas = new HashMap<>();
                    // Deltas are read before the DELETE, which would otherwise erase them.
                    read(c, DELTAS, rs -> deltas.put(rs.getString(1), rs.getDouble(2)));
                    update(c, "DELETE FROM players");
                    for (JsonElement e : payload.getAsJsonArray("players")) {
                        JsonObject p = e.getAsJsonObject();
                        // Parsing normalizes the UUID text to match stored keys; a malformed UUID
                        // throws and rolls everything back.
                        String uuid = UUID.fromString(p.get("uuid").getAsString()).toString();
                        double delta = deltas.getOrDefault(uuid, 0.0);
                        // Example: the site sends 100 coins and the local delta is +15, so the row
                        // stores 115 coins and keeps the delta of 15. A player missing from the
                        // payload loses their row and delta.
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

    public static PlayerRow loadPlayer(Path db, UUID uuid) throws SQLException {
        // Null when there is no such row or no database file.
        return first(players(db, "WHERE uuid = ?", uuid.toString()));
    }

    /** The player with this name (any case), or null. */
    public static PlayerRow findPlayerByName(Path db, String name) throws SQLException {
        // Several matches return whichever row comes first.
        return first(players(db, "WHERE lower(name) = lower(?)", name));
    }

    /** Adds delta to the balance and to the unpushed change; returns the new balance. */
    public static double addCoins(Path db, UUID uuid, String name, double delta) throws SQLException, IOException {
        try (Connection c = openForWrite(db)) {
            // Creates the row if needed so the UPDATE has a row to change.
            upsertPlayer(c, uuid, name);
            // Example: 50 coins with delta 0, adding -20, gives 30 coins and a delta of -20.
            update(c, "UPDATE players SET coins = coins + ?, coins_delta = coins_delta + ? WHERE uuid = ?", delta, delta, uuid.toString());
        }
        // The new balance is read back after the write connection closes.
        return loadPlayer(db, uuid).coins();
    }

    public static Map<UUID, Double> pendingCoinDeltas(Path db) throws SQLException {
        Map<UUID, Double> out = new HashMap<>();
        read(db, DELTAS, rs -> out.put(UUID.fromString(rs.getString(1)), rs.getDouble(2)));
        return out;
    }

    /** Forgets the pushed deltas and sets each balance to the site's value plus what changed locally since. */
    public static void settleCoins(Path db, Map<UUID, Double> pushed, Map<UUID, Double> siteBalances) throws SQLException, IOException {
        try (Connection c = openForWrite(db)) {
            c.setAutoCommit(false);
            // Example: delta 35 of which 30 was pushed leaves 5 changed locally since; with a site
            // balance of 200 the second loop sets coins to 205.
            for (Map.Entry<UUID, Double> e : pushed.entrySet()) {
                update(c, "UPDATE players SET coins_delta = coins_delta - ? WHERE uuid = ?", e.getValue(), e.getKey().toString());
            }
            for (Map.Entry<UUID, Double> e : siteBalances.entrySet()) {
                // Players with no row match nothing and are skipped.
                update(c, "UPDATE players SET coins = ? + coins_delta WHERE uuid = ?", e.getValue(), e.getKey().toString());
            }
            c.commit();
        }
    }

    /** A blank reason clears the ban; creates the row if needed. */
    public static void setBanReason(Path db, UUID uuid, String name, String reason) throws SQLException, IOException {
        try (Connection c = openForWrite(db)) {
            upsertPlayer(c, uuid, name);
            // A null reason becomes empty, which clears the ban; other reasons are trimmed.
            update(c, "UPDATE players SET ban_reason = ? WHERE uuid = ?", reason == null ? "" : reason.trim(), uuid.toString());
        }
    }

    public static void setDonor(Path db, UUID uuid, String name, boolean donor) throws SQLException, IOException {
        try (Connection c = openForWrite(db)) {
            upsertPlayer(c, uuid, name);
            update(c, "UPDATE players SET donor = ? WHERE uuid = ?", donor, uuid.toString());
        }
    }

    public static Map<String, Double> loadSellPrices(Path db) throws SQLException {
        Map<String, Double> out = new LinkedHashMap<>();
        // Ordered by item id; the LinkedHashMap keeps that order.
        read(db, "SELECT item_id, price FROM sell_prices ORDER BY item_id",
                rs -> out.put(rs.getString(1), rs.getDouble(2)));
        return out;
    }

    /** Config kind "rpg" or "tool_level" over its defaults, each key on its own: a number where the default is one. */
    public static JsonObject loadConfig(String kind, JsonObject config) {
        try {
            // kind is placed into the table name, so it must be one of the two config prefixes.
            read(TrupeServerPaths.gameDatabasePath(), "SELECT key, value FROM " + kind + "_config", rs -> {
                String key = rs.getString(1);
                try {
                    // Values must parse as whole numbers: "1.5" fails Long.parseLong and that key
                    // keeps its default.
                    if (config.get(key) instanceof JsonPrimitive p && p.isNumber()) {
                        config.addProperty(key, Long.parseLong(rs.getString(2).trim()));
                    }
                } catch (NumberFormatException e) {
                    TrupeMod.LOGGER.warn("Config {}: {} invalido, usando o padrao ({})", kind, key, e.getMessage());
                }
            });
        } catch (SQLException e) {
            TrupeMod.LOGGER.warn("Config {}: usando valores padrao ({})", kind, e.toString());
        }
        return config;
    }

    public static String loadRpgProfile(Path db, UUID uuid) throws SQLException {
        // Null when the player has no stored profile.
        return first(profiles(db, "WHERE uuid = ?", uuid.toString()));
    }

    public static List<String> listRpgProfiles(Path db) throws SQLException {
        // Every stored profile JSON, in no guaranteed order.
        return profiles(db, "");
    }

    public static void saveRpgProfile(Path db, UUID uuid, String name, int level, long xp, String json) throws SQLException, IOException {
        try (Connection c = openForWrite(db)) {
            // INSERT OR REPLACE overwrites the whole row for this uuid.
            update(c, "INSERT OR REPLACE INTO rpg_profiles (uuid, name, level, xp, profile_json) VALUES (?, ?, ?, ?, ?)",
                    uuid.toString(), name == null ? "" : name, level, xp, json);
        }
    }

    private static Connection openForWrite(Path db) throws SQLException, IOException {
        // Runs on every write, so the first write creates the file, directory and tables.
        ensureSchema(db);
        return DriverManager.getConnection("jdbc:sqlite:" + db.toAbsolutePath());
    }

    private static void upsertPlayer(Connection c, UUID uuid, String name) throws SQLException {
        // OR IGNORE keeps an existing row; the name is overwritten only when non-blank, so a blank
        // name never erases a stored one.
        update(c, "INSERT OR IGNORE INTO players (uuid, name) VALUES (?, ?)", uuid.toString(), name == null ? "" : name);
        if (name != null && !name.isBlank()) {
            update(c, "UPDATE players SET name = ? WHERE uuid = ?", name, uuid.toString());
        }
    }

    private static <T> T first(List<T> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<PlayerRow> players(Path db, String where, Object... args) throws SQLException {
        List<PlayerRow> out = new ArrayList<>();
        // donor is stored as an integer, and any nonzero value reads as true.
        read(db, "SELECT uuid, name, coins, donor, ban_reason FROM players " + where, rs -> out.add(new PlayerRow(
                UUID.fromString(rs.getString(1)), rs.getString(2), rs.getDouble(3), rs.getInt(4) != 0, rs.getString(5))),
                args);
        return out;
    }

    private static List<String> profiles(Path db, String where, Object... args) throws SQLException {
        List<String> out = new ArrayList<>();
        read(db, "SELECT profile_json FROM rpg_profiles " + where, rs -> out.add(rs.getString(1)), args);
        return out;
    }

    /** Reads nothing while the file does not exist, so reads never create it. */
    private static void read(Path db, String sql, RowReader reader, Object... args) throws SQLException {
        // Without this check the SQLite driver would create an empty file on open.
        if (Files.exists(db)) {
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.toAbsolutePath())) {
                read(c, sql, reader, args);
            }
        }
    }

    private static void read(Connection c, String sql, RowReader reader, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                reader.read(rs);
            }
        }
    }

    private static void replaceKeyValues(Connection c, String table, JsonObject payload, String key) throws SQLException {
        if (!payload.has(key)) {
            return;
        }
        // table is placed into the SQL text; only the two config table names are passed here.
        update(c, "DELETE FROM " + table);
        for (Map.Entry<String, JsonElement> e : payload.getAsJsonObject(key).entrySet()) {
            JsonElement v = e.getValue();
            // Primitives are stored as their plain string, so "abc" loses its quotes; objects and
            // arrays are stored as JSON text.
            update(c, "INSERT INTO " + table + " (key, value) VALUES (?, ?)", e.getKey(),
                    v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            // JDBC parameters are 1-based.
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
        // A missing or non-primitive value becomes empty.
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static double num(JsonObject o, String key) {
        // A null object, a missing key or a non-primitive value gives 0.
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsDouble() : 0;
    }
}
