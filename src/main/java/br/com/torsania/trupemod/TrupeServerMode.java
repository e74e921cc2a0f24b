/*
 * Classifies the server behind a player or server object as integrated or dedicated, and the
 * player overloads delegate to the server overloads.
 */
package br.com.torsania.trupemod;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Utilitários para distinguir servidor dedicado de servidor integrado.
 */
public final class TrupeServerMode {
    public static final String INTEGRATED = "integrated";
    public static final String DEDICATED = "dedicated";

    private TrupeServerMode() {
    }

    public static MinecraftServer serverOf(ServerPlayer player) {
        return player == null ? null : player.level().getServer();
    }

    /**
     * A null server counts as not integrated, so mode(null), and mode of a null player, both
     * return DEDICATED.
     */
    public static boolean isIntegrated(MinecraftServer server) {
        return server != null && !server.isDedicatedServer();
    }

    public static boolean isIntegrated(ServerPlayer player) {
        return isIntegrated(serverOf(player));
    }

    public static String mode(MinecraftServer server) {
        return isIntegrated(server) ? INTEGRATED : DEDICATED;
    }

    public static String mode(ServerPlayer player) {
        return mode(serverOf(player));
    }
}
