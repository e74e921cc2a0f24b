package br.com.torsania.trupemod.moblevel;

import br.com.torsania.trupemod.TrupeMod;

import java.util.concurrent.TimeUnit;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/** On server start, drops mob level rows that are stale. */
public final class MobLevelStartupPurge {
    /** Default: rows not refreshed for 7 days are stale. */
    private static final long MAX_ROW_AGE_MILLIS = TimeUnit.DAYS.toMillis(7);

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        int removed = MobLevelSqliteStore.purge(System.currentTimeMillis() - MAX_ROW_AGE_MILLIS);
        TrupeMod.LOGGER.info("MobLevel SQLite: {} registro(s) antigo(s) removido(s).", removed);
    }
}
