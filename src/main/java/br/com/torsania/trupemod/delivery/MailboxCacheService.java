/*
 * Keeps, per online player, the deliveries the site reports as pending, keyed by delivery id. That
 * cache is used both to announce new arrivals and to refuse claims for items this server cannot
 * build. The instance adds a server-tick listener on start, refreshes every online player every
 * REFRESH_TICKS ticks and each player on join, and drops a player's entry on leave. stop
 * unregisters the listener and clears the cache. The static open and claim methods reach
 * TrupeMod's current instance, fetch or claim through siteCall, store any returned mailbox and
 * answer the client with a payload.
 */
package br.com.torsania.trupemod.delivery;

import static br.com.torsania.trupemod.network.TrupeNetworking.name;
import static br.com.torsania.trupemod.network.TrupeNetworking.siteCall;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.api.SiteJson;
import br.com.torsania.trupemod.marketplace.ItemStackSerialization;
import br.com.torsania.trupemod.network.TrupeNetworking;
import br.com.torsania.trupemod.network.TrupePayloads;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Caches each online player's pending site deliveries (join, periodic refresh, open, claim); the mailbox app. */
public final class MailboxCacheService {
    /** Default: server ticks between two refreshes of the online players' deliveries (1 minute). */
    private static final int REFRESH_TICKS = 20 * 60;

    /**
     * One delivery as parsed from the site JSON. stack rebuilds the item from its serialized data,
     * and an empty stack is taken to mean the item id is unknown on this server.
     */
    private record Delivery(String id, String itemId, int amount, String itemData) {
        ItemStack stack(ServerPlayer player) {
            return ItemStackSerialization.fromItemData(itemData, itemId, amount, player.registryAccess());
        }
    }

    private record Mailbox(List<Delivery> deliveries) {
    }

    private final MinecraftServer server;
    /**
     * Kept in a field so stop unregisters the same listener object that start added.
     */
    private final Consumer<ServerTickEvent.Post> ticker = this::onTick;
    /** Server thread only. */
    private final Map<UUID, Map<String, Delivery>> pending = new HashMap<>();
    /**
     * Counts every server tick; with REFRESH_TICKS at 1200, refreshes fire on ticks 1200, 2400 and
     * so on.
     */
    private int ticks;

    public MailboxCacheService(MinecraftServer server) {
        this.server = server;
    }

    public void start() {
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, ticker);
    }

    public void stop() {
        NeoForge.EVENT_BUS.unregister(ticker);
        pending.clear();
    }

    public void onPlayerJoin(ServerPlayer player) {
        refresh(player, true);
    }

    public void onPlayerLeave(ServerPlayer player) {
        pending.remove(player.getUUID());
    }

    private void onTick(ServerTickEvent.Post event) {
        if (++ticks % REFRESH_TICKS == 0) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                refresh(player, false);
            }
        }
    }

    private void refresh(ServerPlayer player, boolean joined) {
        siteCall(player, api -> api.fetchMailbox(player.getUUID(), name(player)), reply -> {
            // A failed call keeps the old cache. A player who left meanwhile is not re-added,
            // since onPlayerLeave already dropped them.
            if (!reply.ok() || player.hasDisconnected()) {
                return;
            }
            Map<String, Delivery> before = pending.get(player.getUUID());
            Map<String, Delivery> now = store(player, reply.body());
            // With no earlier entry (the first fetch) nothing counts as new. Otherwise new means
            // ids absent before, e.g. before {a, b} and now {b, c} gives 1.
            long fresh = before == null ? 0 : now.keySet().stream().filter(id -> !before.containsKey(id)).count();
            // On join the whole pending count is announced instead, even when none of it is new.
            if (joined && !now.isEmpty()) {
                tell(player, "Voce tem " + now.size() + " entrega(s) esperando na mochila. Abra o celular para resgatar.");
            } else if (fresh > 0) {
                tell(player, "Chegou " + fresh + " entrega(s) nova(s) na sua mochila.");
            }
        });
    }

    /**
     * Replaces the player's cache with the site's current list instead of merging, so deliveries
     * no longer listed vanish. For a repeated id the last one wins.
     */
    private Map<String, Delivery> store(ServerPlayer player, JsonObject mailbox) {
        Map<String, Delivery> byId = new HashMap<>();
        for (Delivery delivery : SiteJson.parse(mailbox.toString(), Mailbox.class).deliveries()) {
            byId.put(delivery.id(), delivery);
        }
        pending.put(player.getUUID(), byId);
        return byId;
    }

    private static void tell(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal("[Trupe] " + message));
    }

    /**
     * Reaches the cache through TrupeMod's current service. With no service, no mailbox body or a
     * disconnected player, nothing is stored.
     */
    private static void remember(ServerPlayer player, JsonObject mailbox) {
        MailboxCacheService service = TrupeMod.getMailboxCacheService();
        if (service != null && mailbox != null && !player.hasDisconnected()) {
            service.store(player, mailbox);
        }
    }

    public static void open(ServerPlayer player) {
        siteCall(player, api -> api.fetchMailbox(player.getUUID(), name(player)), reply -> {
            if (!reply.ok()) {
                result(player, false, reply.error(), "");
                return;
            }
            remember(player, reply.body());
            PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenMailboxPayload(reply.body().toString()));
        });
    }

    /** The site marks the delivery claimed, then its item is given; a cached unknown item is refused first. */
    public static void claim(ServerPlayer player, TrupePayloads.MailboxClaimPayload payload) {
        MailboxCacheService service = TrupeMod.getMailboxCacheService();
        // Only the cache is checked, so a delivery missing from it goes straight to the site.
        Delivery known = service == null ? null
                : service.pending.getOrDefault(player.getUUID(), Map.of()).get(payload.deliveryId());
        // Refused before the site call so the site never marks as claimed a delivery whose item
        // cannot be given here.
        if (known != null && known.stack(player).isEmpty()) {
            result(player, false, "Este item nao existe neste servidor: " + known.itemId(), "");
            return;
        }
        siteCall(player, api -> api.claimMailboxDelivery(player.getUUID(), name(player), payload.deliveryId()), reply -> {
            if (!reply.ok()) {
                result(player, false, reply.error(), "");
                return;
            }
            // The item is given only when the reply carries a delivery object. The updated
            // mailbox, if present, refreshes the cache and is sent to the client; otherwise an
            // empty string is sent.
            if (reply.body().get("delivery") instanceof JsonObject json) {
                TrupeNetworking.give(player, SiteJson.parse(json.toString(), Delivery.class).stack(player));
            }
            JsonObject mailbox = reply.body().get("mailbox") instanceof JsonObject m ? m : null;
            remember(player, mailbox);
            result(player, true, TrupeNetworking.message(reply), mailbox == null ? "" : mailbox.toString());
        });
    }

    private static void result(ServerPlayer player, boolean ok, String message, String mailboxJson) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.MailboxActionResultPayload(ok, message, mailboxJson));
    }
}
