/*
 * Drives the in-game marketplace through site calls: open moves the held stack into a per-player
 * session and sends the add-market screen, post publishes the session item, cancel returns the
 * item or cancels a listing on the site, and buy forwards a purchase. SESSIONS holds the item
 * between open and post, and clearSession gives it back. Site replies arrive in callbacks passed
 * to siteCall; every path answers with MarketplaceActionResultPayload except a successful open,
 * which sends OpenAddMarketPayload instead.
 */
package br.com.torsania.trupemod.marketplace;

import static br.com.torsania.trupemod.network.TrupeNetworking.message;
import static br.com.torsania.trupemod.network.TrupeNetworking.name;
import static br.com.torsania.trupemod.network.TrupeNetworking.siteCall;

import br.com.torsania.trupemod.network.TrupeNetworking;
import br.com.torsania.trupemod.network.TrupePayloads;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** The market app takes the held item into a session; publishing sends it to the site, cancel or logout return it. */
public final class MarketplaceService {
    /** Server thread only. */
    private static final Map<UUID, ItemStack> SESSIONS = new HashMap<>();

    private MarketplaceService() {
    }

    public static void open(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            result(player, false, "Segure na mao o item que deseja anunciar.");
            return;
        }
        String itemId = ItemStackSerialization.baseItemId(held);
        int amount = held.getCount();
        // Only the held id and count are sent for the catalog; the stack itself is taken when the
        // reply arrives.
        siteCall(player, api -> api.fetchAddMarketCatalog(player.getUUID(), name(player), itemId, amount), reply -> {
            // The hand is read again in the callback, because it may have changed while the call
            // was pending; the copy made here, not the stack checked above, is what enters the
            // session.
            ItemStack item = player.getMainHandItem().copy();
            if (!reply.ok() || item.isEmpty()) {
                result(player, false, reply.ok() ? "O item saiu da sua mao." : reply.error());
                return;
            }
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Any earlier session item is returned before the new one is stored, so each player
            // has at most one held item.
            clearSession(player);
            SESSIONS.put(player.getUUID(), item);
            JsonObject catalog = reply.body();
            // These values overwrite what the site sent, so the screen shows the stack actually
            // taken.
            catalog.addProperty("itemId", ItemStackSerialization.baseItemId(item));
            catalog.addProperty("amount", item.getCount());
            catalog.addProperty("itemName", item.getHoverName().getString());
            PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenAddMarketPayload(catalog.toString()));
        });
    }

    /** A refusal keeps the item in the session to try again. */
    public static void post(ServerPlayer player, TrupePayloads.MarketplacePostPayload payload) {
        // Removed before the site call, so a second post while the first is pending finds no
        // session and is refused.
        ItemStack item = SESSIONS.remove(player.getUUID());
        if (item == null) {
            result(player, false, "Nenhum item para anunciar. Abra o Mercado segurando o item.");
            return;
        }
        String itemId = ItemStackSerialization.baseItemId(item);
        String itemData = ItemStackSerialization.toItemData(item, player.registryAccess());
        int amount = item.getCount();
        siteCall(player, api -> api.postMarketplaceListing(player.getUUID(), name(player), payload.title(),
                payload.description(), payload.price(), payload.paymentMethod(), itemId, amount, itemData,
                payload.itemImageBase64()), reply -> {
            // On refusal the item goes back into the session; if a new session was opened
            // meanwhile, putIfAbsent keeps that one and this item is given to the player instead.
            // On success the item stays with the site.
            if (!reply.ok() && SESSIONS.putIfAbsent(player.getUUID(), item) != null) {
                TrupeNetworking.give(player, item);
            }
            result(player, reply.ok(), message(reply));
        });
    }

    /** Ends the session; without one the player's newest active listing goes back to the mailbox. */
    public static void cancel(ServerPlayer player) {
        // With a session, cancelling is local: the item returns to the inventory and the site is
        // not called.
        if (SESSIONS.containsKey(player.getUUID())) {
            clearSession(player);
            result(player, true, "Anuncio cancelado. O item voltou para o seu inventario.");
            return;
        }
        // With no session, the site call is made with 0 as the listing argument and the reply's
        // message is shown.
        siteCall(player, api -> api.cancelMarketplaceListing(player.getUUID(), name(player), 0),
                reply -> result(player, reply.ok(), message(reply)));
    }

    public static void buy(ServerPlayer player, TrupePayloads.MarketplaceBuyPayload payload) {
        siteCall(player, api -> api.buyMarketplaceListing(player.getUUID(), name(player), payload.listingId()), reply -> {
            if (reply.ok()) {
                // Coins are refreshed from the reply body only on success.
                TrupeNetworking.coinsChanged(player, reply.body());
            }
            result(player, reply.ok(), message(reply));
        });
    }

    /**
     * Returns a pending session item to the player through TrupeNetworking.give; without a session
     * it does nothing.
     */
    public static void clearSession(ServerPlayer player) {
        ItemStack item = SESSIONS.remove(player.getUUID());
        if (item != null) {
            TrupeNetworking.give(player, item);
        }
    }

    private static void result(ServerPlayer player, boolean ok, String message) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.MarketplaceActionResultPayload(ok, message));
    }
}
