// Stand-in for the host (NeoForge): sends payloads from the server to players.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload p : more) {
            NetworkRegistry.sendToClient(player, p);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... more) {
        ServerPlayer client = NetworkRegistry.clientPlayer();
        if (client == null) {
            sendToPlayer(null, payload, more); // no client: still encoded, then dropped
            return;
        }
        for (ServerPlayer player : client.server.getPlayerList().getPlayers()) {
            sendToPlayer(player, payload, more);
        }
    }
}
