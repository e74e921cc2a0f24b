/*
 * Keeps each leveled mob's level, buff donor id and health ratio in a SQLite table keyed by UUID
 * text. Every method shares one lazily opened connection. Each read and write goes through the
 * synchronized run helper, so calls from different threads are serialized and the connection is
 * created on first use. Any SQL or argument error is logged and turned into a fallback: an empty
 * Optional, zero rows, or null. close drops the connection, and the next call reopens the file and
 * reruns the table setup.
 */
package br.com.torsania.trupemod.moblevel;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.storage.TrupeServerPaths;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Optional;
import java.util.UUID;

/** Mob levels, buff donors and health ratios by entity UUID, kept across unloads; failures read as "no row". */
public final class MobLevelSqliteStore {
    private static final String FILE_NAME = "trupe-mob-levels.sqlite";

    /**
     * One stored mob. healthRatio is current health over max health, written by the leave handler
     * capped at 1.
     */
    record Row(int level, String buffSourceId, float healthRatio) {}

    private interface Query<T> {
        T run(Connection db) throws SQLException;
    }

    /**
     * Guarded by the class lock: run and close are static synchronized, and connection() is only
     * reached through run.
     */
    private static Connection connection;

    /**
     * Creates the data directory, opens the file, switches to WAL journaling and creates the table
     * if it is absent. An IOException from the directory step is rewrapped as SQLException so that
     * run's single catch handles it.
     */
    private static Connection connection() throws SQLException {
        if (connection == null) {
            Path dir = TrupeServerPaths.trupeDir();
            try {
                Files.createDirectories(dir);
            } catch (java.io.IOException error) {
                throw new SQLException("Falha ao criar " + dir, error);
            }
            connection = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve(FILE_NAME));
            try (Statement statement = connection.createStatement()) {
                statement.execute("PRAGMA journal_mode=WAL");
                statement.execute("CREATE TABLE IF NOT EXISTS mob_levels (uuid TEXT PRIMARY KEY, level INTEGER NOT NULL, "
                    + "buff_source TEXT NOT NULL, health_ratio REAL NOT NULL, updated_at INTEGER NOT NULL)");
            }
        }
        return connection;
    }

    /** A failure is logged as "falha <what>" and gives the fallback. */
    private static synchronized <T> T run(String what, T fallback, Query<T> query) {
        try {
            // The query runs while holding the class lock, so a slow statement holds up every
            // other load, save, delete or purge until it returns.
            return query.run(connection());
        } catch (SQLException | IllegalArgumentException error) {
            TrupeMod.LOGGER.warn("MobLevel SQLite: falha {}: {}", what, error.getMessage());
            return fallback;
        }
    }

    /**
     * Binds args to the ? placeholders in order, with JDBC indexes starting at 1. Returns the
     * affected row count, or 0 when the statement failed.
     */
    private static int update(String what, String sql, Object... args) {
        return run(what, 0, db -> {
            try (PreparedStatement statement = db.prepareStatement(sql)) {
                for (int i = 0; i < args.length; i++) {
                    statement.setObject(i + 1, args[i]);
                }
                return statement.executeUpdate();
            }
        });
    }

    static Optional<Row> load(UUID uuid) {
        return run("ao ler " + uuid, Optional.empty(), db -> {
            try (PreparedStatement statement = db.prepareStatement(
                "SELECT level, buff_source, health_ratio FROM mob_levels WHERE uuid = ?")) {
                statement.setString(1, uuid.toString());
                try (ResultSet rows = statement.executeQuery()) {
                    // uuid is the primary key, so at most one row matches. Columns are read by
                    // position, in SELECT order.
                    return rows.next() ? Optional.of(new Row(rows.getInt(1), rows.getString(2), rows.getFloat(3)))
                        : Optional.empty();
                }
            }
        });
    }

    static void save(UUID uuid, MobLevelState state, float healthRatio) {
        // INSERT OR REPLACE overwrites any existing row for the UUID. It also stamps updated_at
        // with the current time, which purge compares against.
        update("ao gravar " + uuid, "INSERT OR REPLACE INTO mob_levels (uuid, level, buff_source, health_ratio, updated_at) "
            + "VALUES (?, ?, ?, ?, ?)", uuid.toString(), state.level(), state.buffSourceId(), healthRatio,
            System.currentTimeMillis());
    }

    static void delete(UUID uuid) {
        update("ao apagar " + uuid, "DELETE FROM mob_levels WHERE uuid = ?", uuid.toString());
    }

    /** Deletes rows whose update is older than olderThanMillis; returns the count. */
    static int purge(long olderThanMillis) {
        // Example: with a cutoff of now minus 7 days, a row last saved eight days ago is removed.
        // A row saved exactly at the cutoff stays, because the comparison is strict.
        return update("na limpeza", "DELETE FROM mob_levels WHERE updated_at < ?", olderThanMillis);
    }

    public static synchronized void close() {
        if (connection != null) {
            // A failure while closing is only logged. The field is cleared either way, so the next
            // call opens a fresh connection.
            run("ao fechar", null, db -> {
                db.close();
                return null;
            });
            connection = null;
        }
    }
}
