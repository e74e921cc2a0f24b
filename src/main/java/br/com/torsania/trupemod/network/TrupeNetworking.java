/*
 * Registers every clientbound and serverbound payload under version "1" and holds the server side
 * of the shop, profile, wiki and phone-settings apps, plus helpers other services share.
 * Serverbound handlers are wrapped by toServer so they run on the server thread with the sending
 * ServerPlayer. Site requests go through siteCall, which makes the blocking request on a virtual
 * thread and hands the result back to the server thread. The app handlers follow one pattern: call
 * the site, then send either an open payload holding the reply body as JSON text, or an
 * action-result payload with ok, a message and any refreshed JSON section.
 */
package br.com.torsania.trupemod.network;

import static br.com.torsania.trupemod.network.TrupePayloads.*;

import br.com.torsania.trupemod.TrupeConfig;
import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.TrupeNotify;
import br.com.torsania.trupemod.api.TrupeApiClient;
import br.com.torsania.trupemod.delivery.MailboxCacheService;
import br.com.torsania.trupemod.economy.EconomyService;
import br.com.torsania.trupemod.integration.enderio.rsconduit.autocrafter.TrupeConduitAutocrafterOpener;
import br.com.torsania.trupemod.evolution.EvolutionService;
import br.com.torsania.trupemod.marketplace.MarketplaceService;
import br.com.torsania.trupemod.playerclass.ClassFeatureService;
import br.com.torsania.trupemod.rpg.RpgService;
import br.com.torsania.trupemod.shop.StoreProductIconService;
import br.com.torsania.trupemod.storage.GameSqliteStore;
import br.com.torsania.trupemod.storage.TrupeServerPaths;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers every payload; the server side of the shop, profile, wiki and phone apps; the shared site-call glue. */
public final class TrupeNetworking {
    private TrupeNetworking() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar("1");
        // Clientbound payloads are registered here with their codec only; this side attaches no
        // handler to them.
        r.playToClient(OPEN_SHOP, OpenShopPayload.STREAM_CODEC)
                .playToClient(SHOP_ACTION_RESULT, ShopActionResultPayload.STREAM_CODEC)
                .playToClient(OPEN_MAILBOX, OpenMailboxPayload.STREAM_CODEC)
                .playToClient(MAILBOX_ACTION_RESULT, MailboxActionResultPayload.STREAM_CODEC)
                .playToClient(OPEN_ADD_MARKET, OpenAddMarketPayload.STREAM_CODEC)
                .playToClient(MARKETPLACE_ACTION_RESULT, MarketplaceActionResultPayload.STREAM_CODEC)
                .playToClient(OPEN_PROFILE, OpenProfilePayload.STREAM_CODEC)
                .playToClient(PROFILE_ACTION_RESULT, ProfileActionResultPayload.STREAM_CODEC)
                .playToClient(OPEN_WIKI, OpenWikiPayload.STREAM_CODEC)
                .playToClient(WIKI_ACTION_RESULT, WikiActionResultPayload.STREAM_CODEC)
                .playToClient(ECONOMY_SYNC, EconomySyncPayload.STREAM_CODEC)
                .playToClient(EVOLUTION_SYNC, EvolutionSyncPayload.STREAM_CODEC)
                .playToClient(OPEN_EVOLUTION, OpenEvolutionPayload.STREAM_CODEC)
                .playToClient(EVOLUTION_ACTION_RESULT, EvolutionActionResultPayload.STREAM_CODEC)
                .playToClient(RPG_SYNC, RpgSyncPayload.STREAM_CODEC)
                .playToClient(RPG_PROFILE_SYNC, RpgProfileSyncPayload.STREAM_CODEC)
                .playToClient(ENTITY_NAMETAG_SYNC, EntityNametagSyncPayload.STREAM_CODEC)
                .playToClient(RPG_MANA_SYNC, RpgManaSyncPayload.STREAM_CODEC)
                .playToClient(OPEN_RPG, OpenRpgPayload.STREAM_CODEC)
                .playToClient(RPG_ACTION_RESULT, RpgActionResultPayload.STREAM_CODEC)
                .playToClient(RPG_RANKING, RpgRankingPayload.STREAM_CODEC)
                .playToClient(PHONE_SETTINGS, PhoneSettingsPayload.STREAM_CODEC)
                .playToClient(PHONE_WALLPAPER, PhoneWallpaperPayload.STREAM_CODEC)
                .playToClient(CAPTURE_STORE_PRODUCT_ICON, CaptureStoreProductIconPayload.STREAM_CODEC)
                .playToClient(MARKETPLACE_SPOTLIGHT_TOAST, MarketplaceSpotlightToastPayload.STREAM_CODEC)
                .playToClient(MONARCH_DOMAIN_CINEMATIC, MonarchDomainCinematicPayload.STREAM_CODEC)
                .playToClient(OPEN_CLASS_FEATURE, OpenClassFeaturePayload.STREAM_CODEC)
                .playToClient(OPEN_AURA_CUSTOMIZER, OpenAuraCustomizerPayload.STREAM_CODEC)
                .playToClient(CLASS_FEATURE_RESULT, ClassFeatureResultPayload.STREAM_CODEC)
                .playToClient(AURA_CUSTOMIZE_RESULT, AuraCustomizeResultPayload.STREAM_CODEC)
                .playToClient(DWARF_STATURE_SYNC, DwarfStatureSyncPayload.STREAM_CODEC)
                .playToClient(AURA_CUSTOMIZATION_SYNC, AuraCustomizationSyncPayload.STREAM_CODEC);

        // Handlers from other services are passed as method references taking the sending player
        // and the decoded payload.
        toServer(r, SHOP_BUY, ShopBuyPayload.STREAM_CODEC, TrupeNetworking::buyShopProduct);
        toServer(r, MARKETPLACE_BUY, MarketplaceBuyPayload.STREAM_CODEC, MarketplaceService::buy);
        toServer(r, MARKETPLACE_POST, MarketplacePostPayload.STREAM_CODEC, MarketplaceService::post);
        // For cancel, the phone-settings request, and the aura and class-feature open requests,
        // the payload's content is ignored and only the sender matters.
        toServer(r, MARKETPLACE_CANCEL, MarketplaceCancelPayload.STREAM_CODEC,
                (player, payload) -> MarketplaceService.cancel(player));
        toServer(r, MAILBOX_CLAIM, MailboxClaimPayload.STREAM_CODEC, MailboxCacheService::claim);
        toServer(r, PROFILE_ACTION, ProfileActionPayload.STREAM_CODEC, TrupeNetworking::profileAction);
        toServer(r, WIKI_ACTION, WikiActionPayload.STREAM_CODEC, TrupeNetworking::wikiAction);
        toServer(r, EVOLUTION_ACTION, EvolutionActionPayload.STREAM_CODEC, EvolutionService::handleAction);
        toServer(r, RPG_ACTION, RpgActionPayload.STREAM_CODEC, RpgService::handleAction);
        toServer(r, ECONOMY_SELL, EconomySellPayload.STREAM_CODEC, EconomyService::handleSell);
        toServer(r, PHONE_APP_REQUEST, PhoneAppRequestPayload.STREAM_CODEC, TrupeNetworking::openApp);
        toServer(r, PHONE_SETTINGS_REQUEST, PhoneSettingsRequestPayload.STREAM_CODEC,
                (player, payload) -> sendPhoneSettings(player));
        toServer(r, STORE_PRODUCT_ICON_UPLOAD, StoreProductIconUploadPayload.STREAM_CODEC,
                StoreProductIconService::handleUpload);
        toServer(r, AURA_CUSTOMIZE_SAVE, AuraCustomizeSavePayload.STREAM_CODEC, ClassFeatureService::saveAura);
        toServer(r, AURA_OPEN_REQUEST, AuraOpenRequestPayload.STREAM_CODEC,
                (player, payload) -> ClassFeatureService.openAura(player));
        toServer(r, CLASS_FEATURE_OPEN_REQUEST, ClassFeatureOpenRequestPayload.STREAM_CODEC,
                (player, payload) -> ClassFeatureService.openClassFeature(player));
        toServer(r, CLASS_FEATURE_SAVE, ClassFeatureSavePayload.STREAM_CODEC, ClassFeatureService::save);
        // Its handler links Ender IO, RS and AE2 types.
        if (ModList.get().isLoaded("enderio") && ModList.get().isLoaded("refinedstorage") && ModList.get().isLoaded("ae2")) {
            // Skipping this branch keeps the method reference, and so the opener class, from being
            // resolved when any of the three mods is absent.
            toServer(r, OPEN_CONDUIT_AUTOCRAFTER, OpenConduitAutocrafterPayload.STREAM_CODEC, TrupeConduitAutocrafterOpener::open);
        }
    }

    /** A serverbound payload whose handler runs on the server thread with the sending player. */
    private static <T extends CustomPacketPayload> void toServer(PayloadRegistrar registrar, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<ServerPlayer, T> handler) {
        // enqueueWork moves the handler onto the main server thread. A sender that is not a
        // ServerPlayer is dropped without a reply.
        registrar.playToServer(type, codec, (payload, context) -> context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                handler.accept(player, payload);
            }
        }));
    }

    /** Runs a blocking site call on a virtual thread and hands its result to {@code then} on the server thread. */
    public static <R> void siteCall(MinecraftServer server, Function<TrupeApiClient, R> call, Consumer<R> then) {
        // The token is read at each call, so a config change applies to the next request.
        TrupeApiClient api = TrupeApiClient.forServer(server, TrupeConfig.API_TOKEN.get());
        Thread.startVirtualThread(() -> {
            // call runs off the server thread, and then runs on it. An exception thrown by call
            // ends the virtual thread, and then is never invoked.
            R result = call.apply(api);
            server.execute(() -> then.accept(result));
        });
    }

    /**
     * Convenience form that takes the server from the player's level.
     */
    public static <R> void siteCall(ServerPlayer player, Function<TrupeApiClient, R> call, Consumer<R> then) {
        siteCall(player.level().getServer(), call, then);
    }

    /** The text to show for an answer: the site's message when ok, its refusal otherwise. */
    public static String message(TrupeApiClient.Reply reply) {
        // Example: an ok reply with body {"message":"Comprado"} gives "Comprado". An ok reply
        // without a message field gives "". A failed reply gives reply.error().
        return reply.ok() ? text(reply.body(), "message") : reply.error();
    }

    public static String text(JsonObject json, String key) {
        // Returns "" for a null object, a missing key, or a value that is not a primitive, such as
        // an array, object or JSON null. Numbers and booleans come back in string form.
        return json != null && json.get(key) instanceof JsonElement e && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** The player's name as the site knows it. */
    public static String name(ServerPlayer player) {
        // The same name is sent with the UUID in the site calls below.
        return player.getGameProfile().name();
    }

    /** Puts the stack in the inventory; what does not fit is dropped at the player's feet. */
    public static void give(ServerPlayer player, ItemStack stack) {
        // Inventory.add shrinks the stack by what it placed, so on a partial fit only the
        // remainder is dropped. An empty stack does nothing.
        if (!stack.isEmpty() && !player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /** The game database and the HUD follow the new site balance in an answer. */
    public static void coinsChanged(ServerPlayer player, JsonObject body) {
        // A reply without a primitive coins field leaves both the database and the HUD untouched.
        if (!(body.get("coins") instanceof JsonElement coins) || !coins.isJsonPrimitive()) {
            return;
        }
        try {
            // The site balance is passed in the second map, keyed by the player's UUID. A failed
            // write is logged, and the HUD is still synced below.
            GameSqliteStore.settleCoins(TrupeServerPaths.gameDatabasePath(), Map.of(), Map.of(player.getUUID(), coins.getAsDouble()));
        } catch (Exception e) {
            TrupeMod.LOGGER.warn("Falha ao gravar moedas de {}: {}", name(player), e.toString());
        }
        // When TrupeMod holds no economy service, only the database is updated.
        EconomyService economy = TrupeMod.getEconomyService();
        if (economy != null) {
            economy.syncPlayer(player);
        }
    }

    private static String json(TrupeApiClient.Reply reply, String key) {
        // The named section of the reply body as JSON text, or "" when it is absent or not an
        // object.
        return reply.body().get(key) instanceof JsonObject object ? object.toString() : "";
    }

    private static void openApp(ServerPlayer player, PhoneAppRequestPayload payload) {
        // Each known app id opens its screen. Any other id only gets an action-bar notice.
        switch (payload.appId()) {
            case "shop" -> openShop(player);
            case "mailbox" -> MailboxCacheService.open(player);
            // On failure, the profile screen gets a result payload with an empty hub and chat
            // instead of an open payload.
            case "profile" -> siteCall(player, api -> api.fetchProfileHub(player.getUUID(), name(player)),
                    reply -> PacketDistributor.sendToPlayer(player, reply.ok()
                            ? new OpenProfilePayload(reply.body().toString())
                            : new ProfileActionResultPayload(false, reply.error(), "", "")));
            case "wiki" -> openWiki(player);
            case "market" -> MarketplaceService.open(player);
            case "rpg" -> RpgService.open(player);
            case "evolution" -> EvolutionService.open(player);
            default -> TrupeNotify.actionBar(player, "Aplicativo desconhecido: " + payload.appId());
        }
    }

    private static void openShop(ServerPlayer player) {
        siteCall(player, api -> api.fetchShopCatalog(player.getUUID(), name(player)),
                reply -> PacketDistributor.sendToPlayer(player, reply.ok()
                        ? new OpenShopPayload(reply.body().toString())
                        : new ShopActionResultPayload(false, reply.error(), "")));
    }

    private static void buyShopProduct(ServerPlayer player, ShopBuyPayload payload) {
        // On success, the new balance is stored and synced before the result payload is sent. The
        // result then carries the reply's message and its refreshed catalog section.
        siteCall(player, api -> api.buyShopProduct(player.getUUID(), name(player), payload.productId(), payload.quantity()),
                reply -> {
                    if (reply.ok()) {
                        coinsChanged(player, reply.body());
                    }
                    PacketDistributor.sendToPlayer(player,
                            new ShopActionResultPayload(reply.ok(), message(reply), json(reply, "catalog")));
                });
    }

    private static void profileAction(ServerPlayer player, ProfileActionPayload payload) {
        // Both the hub and chat sections go back in one result, and either is "" when the reply
        // lacks it.
        siteCall(player, api -> api.profileAction(player.getUUID(), name(player), payload.action(), payload.targetUserId(),
                payload.text(), payload.accept()), reply -> PacketDistributor.sendToPlayer(player,
                new ProfileActionResultPayload(reply.ok(), message(reply), json(reply, "hub"), json(reply, "chat"))));
    }

    private static void openWiki(ServerPlayer player) {
        // A failed catalog fetch is reported as a result with view "catalog" and no body.
        siteCall(player, TrupeApiClient::fetchWikiCatalog, reply -> PacketDistributor.sendToPlayer(player, reply.ok()
                ? new OpenWikiPayload(reply.body().toString())
                : new WikiActionResultPayload(false, reply.error(), "catalog", "")));
    }

    /** "detail" and "topic" answer with that view; anything else reopens the catalog. */
    private static void wikiAction(ServerPlayer player, WikiActionPayload payload) {
        String view = payload.action();
        // Example: action "detail" fetches by wikiSlug alone, and "topic" fetches by wikiSlug and
        // topicSlug. "catalog" or any other value reloads the catalog through openWiki.
        if (!view.equals("detail") && !view.equals("topic")) {
            openWiki(player);
            return;
        }
        // The view name is echoed back, and the body is sent only for an ok reply.
        siteCall(player, api -> view.equals("detail") ? api.fetchWikiDetail(payload.wikiSlug())
                : api.fetchWikiTopic(payload.wikiSlug(), payload.topicSlug()), reply -> PacketDistributor.sendToPlayer(player,
                new WikiActionResultPayload(reply.ok(), message(reply), view, reply.ok() ? reply.body().toString() : "")));
    }

    /**
     * Carries both site results across the thread hop, since siteCall passes a single value to the
     * server-thread callback.
     */
    private record PhoneSettings(TrupeApiClient.Reply reply, String wallpaperUrl, byte[] wallpaper) {
    }

    /** The settings, then the wallpaper's bytes (downloaded here: the client never calls the site). */
    private static void sendPhoneSettings(ServerPlayer player) {
        siteCall(player, api -> {
            TrupeApiClient.Reply reply = api.fetchPhoneSettings(player.getUUID(), name(player));
            // text returns "" for a null body or a missing key, so this line also works on a
            // failed reply.
            String url = text(reply.body(), "wallpaperUrl");
            // The wallpaper is downloaded on the same virtual thread, only for an ok reply with a
            // non-blank URL. Otherwise wallpaper stays null.
            return new PhoneSettings(reply, url, reply.ok() && !url.isBlank() ? api.downloadBytes(url) : null);
        }, settings -> {
            // A failed settings fetch only shows the error on the action bar, and no payload is
            // sent.
            if (!settings.reply().ok()) {
                TrupeNotify.actionBar(player, settings.reply().error());
                return;
            }
            PacketDistributor.sendToPlayer(player, new PhoneSettingsPayload(settings.reply().body().toString()));
            // The settings go first and the wallpaper after, paired with its URL, and the
            // wallpaper only when bytes were obtained.
            if (settings.wallpaper() != null) {
                PacketDistributor.sendToPlayer(player, new PhoneWallpaperPayload(settings.wallpaperUrl(), settings.wallpaper()));
            }
        });
    }
}
