package br.com.torsania.trupemod.moblevel;

import br.com.torsania.trupemod.TrupeMod;

import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/** On server start, drops mob level rows whose entity is in no loaded level or that are stale. */
public final class MobLevelStartupPurge {
    /** Default: rows not refreshed for 7 days are stale. */
    private static final long MAX_ROW_AGE_MILLIS = TimeUnit.DAYS.toMillis(7);

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        int removed = MobLevelSqliteStore.purge(uuid -> {
            for (ServerLevel level : server.getAllLevels()) {
                if (level.getEntity(uuid) != null) {
                    return true;
                }
            }
            return false;
        }, System.currentTimeMillis() - MAX_ROW_AGE_MILLIS);
        TrupeMod.LOGGER.info("MobLevel SQLite: {} registro(s) antigo(s) removido(s).", removed);
    }
}
