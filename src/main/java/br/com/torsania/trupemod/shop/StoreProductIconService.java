/*
 * Asks a player's client to render a product's item as an icon and keeps the request under a fresh
 * id with the player, product and item. handleUpload accepts an upload only if it matches a live
 * request from the same player for the same product; it removes the request, then sends the image
 * to the site on a virtual thread and reports the result back on the server thread. Expired
 * requests are pruned when a new one is made and are refused on upload.
 */
package br.com.torsania.trupemod.shop;

import br.com.torsania.trupemod.TrupeConfig;
import br.com.torsania.trupemod.TrupeNotify;
import br.com.torsania.trupemod.TrupeServerMode;
import br.com.torsania.trupemod.api.TrupeApiClient;
import br.com.torsania.trupemod.network.TrupePayloads;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Product icons: the staff client draws the item as a PNG; only answers to this player's request go to the site. */
public final class StoreProductIconService {

    /**
     * createdAt is wall-clock milliseconds from System.currentTimeMillis.
     */
    private record Pending(UUID player, int productId, String itemId, long createdAt) {}

    /** Default: how long a capture request stays answerable. */
    private static final long REQUEST_TTL_MS = TimeUnit.MINUTES.toMillis(2);
    /**
     * Starts at 1; getAndIncrement hands out distinct ids even under concurrent calls.
     */
    private static final AtomicInteger NEXT_REQUEST = new AtomicInteger(1);
    private static final Map<Integer, Pending> PENDING = new ConcurrentHashMap<>();

    public static void requestIconCapture(ServerPlayer player, int productId, String itemId, int amount) {
        long now = System.currentTimeMillis();
        // Expired requests are pruned here; between requests they are only refused on upload.
        PENDING.values().removeIf(p -> now - p.createdAt() > REQUEST_TTL_MS);
        int requestId = NEXT_REQUEST.getAndIncrement();
        PENDING.put(requestId, new Pending(player.getUUID(), productId, itemId, now));
        PacketDistributor.sendToPlayer(player,
                new TrupePayloads.CaptureStoreProductIconPayload(productId, itemId, amount, requestId));
    }

    /** Serverbound StoreProductIconUpload, on the server thread. */
    public static void handleUpload(ServerPlayer player, TrupePayloads.StoreProductIconUploadPayload payload) {
        Pending pending = PENDING.get(payload.refreshRequestId());
        // Refused if the id is unknown, belongs to another player, names a different product, or
        // has outlived the TTL.
        if (pending == null || !pending.player().equals(player.getUUID()) || pending.productId() != payload.productId()
                || System.currentTimeMillis() - pending.createdAt() > REQUEST_TTL_MS) {
            notify(player, "Icone recusado: nenhuma captura pendente para este produto.");
            return;
        }
        // Removed before the image is checked, so each request id answers a single upload, even a
        // failed one.
        PENDING.remove(payload.refreshRequestId());
        if (payload.imageBase64() == null || payload.imageBase64().isBlank()) {
            notify(player, "Falha ao capturar o icone do produto #" + pending.productId() + ".");
            return;
        }
        String token = TrupeConfig.API_TOKEN.get();
        // With no token the request is already consumed and nothing is sent.
        if (token == null || token.isBlank()) {
            TrupeNotify.actionBar(player, "Mod nao configurado: apiToken ausente.");
            return;
        }
        MinecraftServer server = TrupeServerMode.serverOf(player);
        // The HTTP upload runs off the server thread; server.execute brings the notification back
        // onto it.
        Thread.startVirtualThread(() -> {
            TrupeApiClient.Reply reply = TrupeApiClient.forServer(server, token)
                    .uploadStoreProductIcon(pending.productId(), pending.itemId(), payload.imageBase64());
            server.execute(() -> notify(player, reply.ok()
                    ? "Icone do produto #" + pending.productId() + " enviado ao site."
                    : "Falha ao enviar o icone do produto #" + pending.productId() + ": " + reply.error()));
        });
    }

    /**
     * Shows the message both on the action bar and as a chat line.
     */
    private static void notify(ServerPlayer player, String message) {
        TrupeNotify.actionBar(player, message);
        player.sendSystemMessage(Component.literal("[Trupe] " + message));
    }
}
