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
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Levels by entity UUID (config/trupemod/trupe-mob-levels.sqlite), written when a leveled mob
 * unloads, so a reload keeps its level, buff donor and health ratio. Opened on first use; every
 * failure is logged and reads as "no row".
 */
public final class MobLevelSqliteStore {
    private static final String FILE_NAME = "trupe-mob-levels.sqlite";

    /** One stored row. */
    record Row(int level, String buffSourceId, float healthRatio) {
    }

    private static Connection connection;

    private MobLevelSqliteStore() {
    }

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

    static synchronized Optional<Row> load(UUID uuid) {
        try (PreparedStatement statement = connection().prepareStatement(
            "SELECT level, buff_source, health_ratio FROM mob_levels WHERE uuid = ?")) {
            statement.setString(1, uuid.toString());
            try (ResultSet rows = statement.executeQuery()) {
                if (rows.next()) {
                    return Optional.of(new Row(rows.getInt(1), rows.getString(2), rows.getFloat(3)));
                }
            }
        } catch (SQLException error) {
            TrupeMod.LOGGER.warn("MobLevel SQLite: falha ao ler {}: {}", uuid, error.getMessage());
        }
        return Optional.empty();
    }

    static synchronized void save(UUID uuid, MobLevelState state, float healthRatio) {
        try (PreparedStatement statement = connection().prepareStatement(
            "INSERT OR REPLACE INTO mob_levels (uuid, level, buff_source, health_ratio, updated_at) VALUES (?, ?, ?, ?, ?)")) {
            statement.setString(1, uuid.toString());
            statement.setInt(2, state.level());
            statement.setString(3, state.buffSourceId());
            statement.setFloat(4, healthRatio);
            statement.setLong(5, System.currentTimeMillis());
            statement.executeUpdate();
        } catch (SQLException error) {
            TrupeMod.LOGGER.warn("MobLevel SQLite: falha ao gravar {}: {}", uuid, error.getMessage());
        }
    }

    static synchronized void delete(UUID uuid) {
        try (PreparedStatement statement = connection().prepareStatement("DELETE FROM mob_levels WHERE uuid = ?")) {
            statement.setString(1, uuid.toString());
            statement.executeUpdate();
        } catch (SQLException error) {
            TrupeMod.LOGGER.warn("MobLevel SQLite: falha ao apagar {}: {}", uuid, error.getMessage());
        }
    }

    /** Deletes rows whose entity is not present or whose update is older than olderThanMillis; returns the count. */
    static synchronized int purge(Predicate<UUID> present, long olderThanMillis) {
        try {
            Connection db = connection();
            List<String> stale = new ArrayList<>();
            try (Statement statement = db.createStatement();
                 ResultSet rows = statement.executeQuery("SELECT uuid, updated_at FROM mob_levels")) {
                while (rows.next()) {
                    String uuid = rows.getString(1);
                    if (rows.getLong(2) < olderThanMillis || !present.test(UUID.fromString(uuid))) {
                        stale.add(uuid);
                    }
                }
            }
            db.setAutoCommit(false);
            try (PreparedStatement delete = db.prepareStatement("DELETE FROM mob_levels WHERE uuid = ?")) {
                for (String uuid : stale) {
                    delete.setString(1, uuid);
                    delete.addBatch();
                }
                delete.executeBatch();
                db.commit();
            } catch (SQLException error) {
                db.rollback();
                throw error;
            } finally {
                db.setAutoCommit(true);
            }
            return stale.size();
        } catch (SQLException | IllegalArgumentException error) {
            TrupeMod.LOGGER.warn("MobLevel SQLite: falha na limpeza: {}", error.getMessage());
            return 0;
        }
    }

    public static synchronized void close() {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException error) {
            TrupeMod.LOGGER.warn("MobLevel SQLite: falha ao fechar: {}", error.getMessage());
        }
        connection = null;
    }
}
