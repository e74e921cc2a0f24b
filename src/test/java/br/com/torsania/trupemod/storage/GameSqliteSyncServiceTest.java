package br.com.torsania.trupemod.storage;

import static org.junit.jupiter.api.Assertions.*;

import host.Launcher;
import host.Sessions;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server start against the site stand-in: config/trupemod, the snapshot into SQLite, then the services. */
class GameSqliteSyncServiceTest {
    /**
     * Users differ in coins (whole or fractional), donor flag and ban reason, so each column of
     * rows() is exercised.
     */
    static final String SITE = """
            {"token":"segredo","users":[{"name":"Ana","coins":120,"donor":true},{"name":"Beto","coins":5.5,"banReason":"Uso de hack"}],
             "categories":[{"slug":"blocos","name":"Blocos"},{"slug":"ferramentas","name":"Ferramentas"}]}""";
    @TempDir
    Path dir;

    @Test
    void startSyncsSiteBeforeServicesAndResyncReplacesRows() throws Exception {
        Path db = dir.resolve("config/trupemod/trupe-game.sqlite");
        Launcher s = Sessions.open(dir, "server", SITE);
        String out = s.run("");
        s.close();
        assertEquals(db + System.lineSeparator(), Files.readString(dir.resolve("config/trupemod/game-db.path")));
        // Requiring sync > 0 also rules out a missing line (-1); the started line must appear
        // later, so the sync finishes before the services start.
        int sync = out.indexOf("[INFO] TrupeMod - Sync MySQL -> SQLite concluido: 2 jogador(es) em " + db);
        assertTrue(sync > 0 && out.indexOf("Trupe Academy Mod iniciado") > sync, out);
        // The first row ends in a space because a user without a ban reason gets an empty
        // ban_reason; a SQL NULL would print as null here.
        assertEquals(List.of("Ana 120.0 1 ", "Beto 5.5 0 Uso de hack"), rows(db));
        // The delete throws if the first run wrote no such file.
        Files.delete(dir.resolve("config/trupemod-server.toml"));
        Sessions.open(dir, "server", "{\"token\":\"segredo\",\"users\":[{\"name\":\"Caio\",\"coins\":1}]}").close();
        // Only the second site's single user remains, so a resync replaces rows instead of adding
        // to them.
        assertEquals(List.of("Caio 1.0 0 "), rows(db));
    }

    @Test
    void emptyTokenStartsServicesAtOnceWithoutDbAndStoreRefuses() throws Exception {
        int port = config("");
        // The config's port is passed again as a later --site option after the helper's own, so
        // the session's site and the config share that port.
        Launcher s = Sessions.open(dir, "server", SITE, "--site", "" + port);
        String out = s.run("");
        assertTrue(out.contains("[WARN] TrupeMod - Sync SQLite: apiToken ausente") && out.contains("Trupe Academy Mod iniciado"), out);
        s.run("join Ana op");
        s.run("give Ana minecraft:diamond 16");
        assertTrue(s.run("Ana /loja adicionar 9.5 -1 item blocos").contains("[actionbar Ana] Mod nao configurado: apiToken ausente."));
        s.run("wait 1");
        assertFalse(s.site().snapshot().toString().contains("minecraft:diamond"));
        s.close();
        // With an empty token no SQLite file is created at all.
        assertFalse(Files.exists(dir.resolve("config/trupemod/trupe-game.sqlite")));
    }

    @Test
    void siteDownLeavesEmptySchemaAndStartsServices() throws Exception {
        config("segredo");
        Launcher s = Sessions.open(dir, "server", null);
        String out = s.run("");
        s.close();
        assertTrue(out.contains("[WARN] TrupeMod - Sync SQLite: site nao respondeu") && out.contains("Trupe Academy Mod iniciado"), out);
        assertEquals(List.of(), rows(dir.resolve("config/trupemod/trupe-game.sqlite")));
    }

    /** Writes the server config for a free loopback port (nothing listens there yet); returns the port. */
    private int config(String token) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/trupemod-server.toml"), "apiUrl = \"http://127.0.0.1:" + port + "\"\napiToken = \"" + token + "\"\n");
        return port;
    }

    private static List<String> rows(Path db) throws Exception {
        List<String> rows = new ArrayList<>();
        try (var c = DriverManager.getConnection("jdbc:sqlite:" + db);
                ResultSet r = c.createStatement().executeQuery("SELECT name, coins, donor, ban_reason FROM players ORDER BY name")) {
            while (r.next()) {
                // Coins are read as double, so 120 prints as 120.0; donor is read as int, so it
                // prints as 1 or 0.
                rows.add(r.getString(1) + " " + r.getDouble(2) + " " + r.getInt(3) + " " + r.getString(4));
            }
        }
        return rows;
    }
}
