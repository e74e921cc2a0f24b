/*
 * Blocks server startup until the site's game-data snapshot is written into the local SQLite file,
 * then schedules a callback on the server. The fetch runs on a virtual thread that releases a
 * one-count latch, and the caller waits up to 90 seconds for it. synced turns true only when the
 * worker finishes without an exception, or right away when no token is set. On the token path,
 * afterSync is queued even after a timeout, failure or interrupt, so callers should check
 * isSynced.
 */
package br.com.torsania.trupemod.storage;

import br.com.torsania.trupemod.TrupeConfig;
import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.api.TrupeApiClient;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;

public final class GameSqliteSyncService {

    private static final int SYNC_TIMEOUT_SECONDS = 90;

    private final MinecraftServer server;
    private final AtomicBoolean synced = new AtomicBoolean(false);

    public GameSqliteSyncService(MinecraftServer server) {
        this.server = server;
    }

    public boolean isSynced() {
        return synced.get();
    }

    /**
     * Puxa o snapshot do site (MySQL) e grava em config/trupemod/trupe-game.sqlite.
     * Bloqueia ate terminar ou estourar o timeout, e depois agenda afterSync no servidor.
     */
    public void awaitInitialSync(Runnable afterSync) {
        String token = TrupeConfig.API_TOKEN.get();
        // Without a token, afterSync runs at once on the calling thread instead of going through
        // server.execute.
        if (token == null || token.isBlank()) {
            TrupeMod.LOGGER.warn("Sync SQLite: apiToken ausente — servidor MC usara valores padrao locais.");
            synced.set(true);
            afterSync.run();
            return;
        }

        CountDownLatch latch = new CountDownLatch(1);
        Path dbPath = TrupeServerPaths.gameDatabasePath();

        Thread.startVirtualThread(() -> {
            try {
                JsonObject payload = new TrupeApiClient(TrupeConfig.API_URL.get(), token).fetchGameSqliteSync();
                if (payload == null) {
                    TrupeMod.LOGGER.warn("Sync SQLite: site nao respondeu — mantendo/criando SQLite local vazio.");
                    // With no payload, the local file is only prepared through ensureSchema, and
                    // the run still counts as synced.
                    GameSqliteStore.ensureSchema(dbPath);
                } else {
                    int players = GameSqliteStore.applySyncPayload(dbPath, payload);
                    TrupeMod.LOGGER.info("Sync MySQL -> SQLite concluido: {} jogador(es) em {}", players, dbPath.toAbsolutePath());
                }
                synced.set(true);
            } catch (Exception error) {
                TrupeMod.LOGGER.error("Sync MySQL -> SQLite falhou.", error);
            } finally {
                // Counted down in finally so the waiting thread is released on failure as well as
                // success.
                latch.countDown();
            }
        });

        try {
            // A timeout only stops the wait; the worker keeps running and may still set synced
            // later.
            if (!latch.await(SYNC_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                TrupeMod.LOGGER.warn("Sync SQLite: timeout ({}s) aguardando o site.", SYNC_TIMEOUT_SECONDS);
            }
        } catch (InterruptedException interrupted) {
            // Restores the interrupt flag; afterSync is still scheduled below.
            Thread.currentThread().interrupt();
        }

        server.execute(afterSync);
    }
}
