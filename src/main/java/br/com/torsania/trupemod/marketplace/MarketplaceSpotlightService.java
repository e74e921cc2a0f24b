/*
 * Once every PERIOD_TICKS server ticks, and only while at least one player is online, this asks
 * the site for its featured listing off the server thread. Back on the server thread, it sends
 * that listing as a spotlight toast packet to each online player. start hooks the ticker onto the
 * event bus, and stop hands the bus that same ticker object.
 */
package br.com.torsania.trupemod.marketplace;

import br.com.torsania.trupemod.api.SiteJson;
import br.com.torsania.trupemod.api.TrupeApiClient;
import br.com.torsania.trupemod.network.TrupeNetworking;
import br.com.torsania.trupemod.network.TrupePayloads;

import com.google.gson.JsonObject;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Every few minutes shows one featured marketplace listing from the site as a toast to all online players. */
public final class MarketplaceSpotlightService {
    /** Default: server ticks between two spotlights (5 minutes). */
    private static final int PERIOD_TICKS = 20 * 60 * 5;

    /**
     * Mirrors the fields of the listing JSON. SiteJson.parseFilled fills it, and its fields are
     * copied one by one, in order, into the toast payload.
     */
    private record Listing(int id, String title, String sellerName, double price, String paymentMethod, String categoryName) {
    }

    private final MinecraftServer server;
    /**
     * Kept in a field so that start and stop pass the identical listener instance to the event
     * bus.
     */
    private final Consumer<ServerTickEvent.Post> ticker = this::onTick;
    private int ticks;

    public MarketplaceSpotlightService(MinecraftServer server) {
        this.server = server;
    }

    public void start() {
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, ticker);
    }

    public void stop() {
        NeoForge.EVENT_BUS.unregister(ticker);
    }

    private void onTick(ServerTickEvent.Post event) {
        // ticks counts Post events since construction. With PERIOD_TICKS = 6000, a fetch fires on
        // ticks 6000, 12000 and so on. A period boundary with nobody online is skipped, not
        // postponed.
        if (++ticks % PERIOD_TICKS == 0 && server.getPlayerList().getPlayerCount() > 0) {
            TrupeNetworking.siteCall(server, TrupeApiClient::fetchFeaturedListing, reply -> {
                // A failed reply sends nothing, and so does a body whose listing field is missing
                // or is not a JSON object.
                if (!reply.ok() || !(reply.body().get("listing") instanceof JsonObject json)) {
                    return;
                }
                Listing l = SiteJson.parseFilled(json.toString(), Listing.class);
                TrupePayloads.MarketplaceSpotlightToastPayload toast = new TrupePayloads.MarketplaceSpotlightToastPayload(
                        l.id(), l.title(), l.sellerName(), l.price(), l.paymentMethod(), l.categoryName());
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    PacketDistributor.sendToPlayer(player, toast);
                }
            });
        }
    }
}
