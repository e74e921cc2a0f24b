/*
 * Client-side dispatcher for the mod's server-to-client packets: it registers a handler per
 * payload type, and each handler queues work that either writes a client cache or opens or
 * refreshes a screen. Open payloads carry JSON that a catalog class parses into data for a new
 * screen. Result payloads carry an ok flag, a message and sometimes fresh JSON, and are routed by
 * checking which screen is currently shown. When the phone screen is open it takes priority for
 * shop, mailbox, profile and wiki content, which then appears inside the phone instead of
 * replacing it. When no matching screen is open, a non-blank message usually falls back to the
 * action bar.
 */
package br.com.torsania.trupemod.client;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.client.economy.EconomyClientCache;
import br.com.torsania.trupemod.client.entitynametag.EntityNametagClientCache;
import br.com.torsania.trupemod.client.marketplace.MarketplaceToastClient;
import br.com.torsania.trupemod.client.phone.PhoneSettingsClient;
import br.com.torsania.trupemod.client.phone.TrupePhoneScreen;
import br.com.torsania.trupemod.client.playerclass.AuraCustomizationClientState;
import br.com.torsania.trupemod.client.playerclass.ClassAbilityClientState;
import br.com.torsania.trupemod.client.playerclass.ClassManaClientState;
import br.com.torsania.trupemod.client.playerclass.DwarfStatureClientState;
import br.com.torsania.trupemod.client.playerclass.MonarchDomainCinematicClient;
import br.com.torsania.trupemod.client.rpg.RpgClientCache;
import br.com.torsania.trupemod.client.rpg.RpgPlayerClientCache;
import br.com.torsania.trupemod.client.rpg.RpgRankingClientCache;
import br.com.torsania.trupemod.client.screen.TrupeAddMarketScreen;
import br.com.torsania.trupemod.client.screen.TrupeAuraCustomizerScreen;
import br.com.torsania.trupemod.client.screen.TrupeClassFeatureScreen;
import br.com.torsania.trupemod.client.screen.TrupeDwarfStatureScreen;
import br.com.torsania.trupemod.client.screen.TrupeEvolutionScreen;
import br.com.torsania.trupemod.client.screen.TrupeItemIconCaptureScreen;
import br.com.torsania.trupemod.client.screen.TrupeMailboxScreen;
import br.com.torsania.trupemod.client.screen.TrupePowerManagerScreen;
import br.com.torsania.trupemod.client.screen.TrupeProfileScreen;
import br.com.torsania.trupemod.client.screen.TrupeRpgScreen;
import br.com.torsania.trupemod.client.screen.TrupeShopScreen;
import br.com.torsania.trupemod.client.screen.TrupeWikiDetailScreen;
import br.com.torsania.trupemod.client.screen.TrupeWikiScreen;
import br.com.torsania.trupemod.client.screen.TrupeWikiTopicScreen;
import br.com.torsania.trupemod.client.toollevel.ToolLevelClientCache;
import br.com.torsania.trupemod.evolution.EvolutionCatalog;
import br.com.torsania.trupemod.mailbox.MailboxCatalog;
import br.com.torsania.trupemod.marketplace.AddMarketCatalog;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.playerclass.AuraCustomizerCatalog;
import br.com.torsania.trupemod.playerclass.ClassFeatureKind;
import br.com.torsania.trupemod.playerclass.ClassFeaturePanelCatalog;
import br.com.torsania.trupemod.playerclass.ClassPowerManagerCatalog;
import br.com.torsania.trupemod.playerclass.DwarfStatureCatalog;
import br.com.torsania.trupemod.profile.ProfileCatalog;
import br.com.torsania.trupemod.rpg.RpgCatalog;
import br.com.torsania.trupemod.shop.ShopCatalog;
import br.com.torsania.trupemod.wiki.WikiCatalog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

/**
 * Subscribed only on the client distribution for mod id trupemod, so registerClientPayloads is
 * called without any manual registration.
 */
@EventBusSubscriber(modid = "trupemod", value = Dist.CLIENT)
public final class TrupeClient {

    /**
     * Holds only static handlers and is never instantiated.
     */
    private TrupeClient() {
    }

    /**
     * Handlers de payload do cliente; cada um roda na thread principal via enqueueWork.
     */
    @SubscribeEvent
    public static void registerClientPayloads(RegisterClientPayloadHandlersEvent event) {
        // Open handlers pass only the JSON string, while result handlers pass the whole payload
        // record because they read several fields such as ok, message and the optional JSON.
        event.register(TrupePayloads.OPEN_SHOP, (payload, context) ->
                context.enqueueWork(() -> openShop(payload.json())));
        event.register(TrupePayloads.SHOP_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleShopActionResult(payload)));
        event.register(TrupePayloads.OPEN_MAILBOX, (payload, context) ->
                context.enqueueWork(() -> openMailbox(payload.json())));
        event.register(TrupePayloads.MAILBOX_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleMailboxActionResult(payload)));
        event.register(TrupePayloads.OPEN_ADD_MARKET, (payload, context) ->
                context.enqueueWork(() -> openAddMarket(payload.json())));
        event.register(TrupePayloads.MARKETPLACE_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleMarketplaceActionResult(payload)));
        event.register(TrupePayloads.OPEN_PROFILE, (payload, context) ->
                context.enqueueWork(() -> openProfile(payload.json())));
        event.register(TrupePayloads.PROFILE_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleProfileActionResult(payload)));
        event.register(TrupePayloads.OPEN_WIKI, (payload, context) ->
                context.enqueueWork(() -> openWiki(payload.json())));
        event.register(TrupePayloads.WIKI_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleWikiActionResult(payload)));
        event.register(TrupePayloads.ECONOMY_SYNC, (payload, context) ->
                context.enqueueWork(() -> EconomyClientCache.update(payload.json())));
        event.register(TrupePayloads.EVOLUTION_SYNC, (payload, context) ->
                context.enqueueWork(() -> ToolLevelClientCache.update(payload.json())));
        event.register(TrupePayloads.OPEN_EVOLUTION, (payload, context) ->
                context.enqueueWork(() -> openEvolution(payload.json())));
        event.register(TrupePayloads.EVOLUTION_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleEvolutionActionResult(payload)));
        event.register(TrupePayloads.RPG_SYNC, (payload, context) ->
                context.enqueueWork(() -> RpgClientCache.update(payload.json())));
        event.register(TrupePayloads.RPG_PROFILE_SYNC, (payload, context) ->
                context.enqueueWork(() -> {
                    // A null or blank profile clears the cached player profile. The ability state
                    // is notified only when a profile is actually stored, not when the cache is
                    // cleared.
                    if (payload.json() == null || payload.json().isBlank()) {
                        RpgPlayerClientCache.clear();
                    } else {
                        RpgPlayerClientCache.update(payload.json());
                        ClassAbilityClientState.onProfileUpdated();
                    }
                }));
        event.register(TrupePayloads.ENTITY_NAMETAG_SYNC, (payload, context) ->
                context.enqueueWork(() -> EntityNametagClientCache.applySync(payload.json())));
        event.register(TrupePayloads.RPG_MANA_SYNC, (payload, context) ->
                context.enqueueWork(() -> ClassManaClientState.applySync(payload.current(), payload.max())));
        event.register(TrupePayloads.OPEN_RPG, (payload, context) ->
                context.enqueueWork(() -> openRpg(payload.json())));
        event.register(TrupePayloads.RPG_ACTION_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleRpgActionResult(payload)));
        event.register(TrupePayloads.RPG_RANKING, (payload, context) ->
                context.enqueueWork(() -> RpgRankingClientCache.update(payload.json())));
        event.register(TrupePayloads.PHONE_SETTINGS, (payload, context) ->
                context.enqueueWork(() -> PhoneSettingsClient.applyJson(payload.json())));
        event.register(TrupePayloads.PHONE_WALLPAPER, (payload, context) ->
                context.enqueueWork(() -> PhoneSettingsClient.applyWallpaperBytes(payload.wallpaperUrl(), payload.data())));
        // The icon capture screen always replaces the current screen, including the phone, using
        // the product, item, amount and refresh request id from the payload.
        event.register(TrupePayloads.CAPTURE_STORE_PRODUCT_ICON, (payload, context) ->
                context.enqueueWork(() -> Minecraft.getInstance().setScreen(new TrupeItemIconCaptureScreen(
                        payload.productId(),
                        payload.itemId(),
                        payload.amount(),
                        payload.refreshRequestId()))));
        event.register(TrupePayloads.MARKETPLACE_SPOTLIGHT_TOAST, (payload, context) ->
                context.enqueueWork(() -> MarketplaceToastClient.show(payload)));
        event.register(TrupePayloads.MONARCH_DOMAIN_CINEMATIC, (payload, context) ->
                context.enqueueWork(() -> MonarchDomainCinematicClient.play(payload.casterName(), payload.durationMs())));
        event.register(TrupePayloads.OPEN_CLASS_FEATURE, (payload, context) ->
                context.enqueueWork(() -> openClassFeature(payload.json())));
        // The aura payload goes through the same method as the class feature payload, so the
        // screen is chosen from the JSON's feature field, not from which payload type arrived.
        event.register(TrupePayloads.OPEN_AURA_CUSTOMIZER, (payload, context) ->
                context.enqueueWork(() -> openClassFeature(payload.json())));
        event.register(TrupePayloads.CLASS_FEATURE_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleClassFeatureResult(payload)));
        // The aura result is copied into a ClassFeatureResultPayload with the same ok and message,
        // so both result types share one handler.
        event.register(TrupePayloads.AURA_CUSTOMIZE_RESULT, (payload, context) ->
                context.enqueueWork(() -> handleClassFeatureResult(
                        new TrupePayloads.ClassFeatureResultPayload(payload.ok(), payload.message()))));
        event.register(TrupePayloads.DWARF_STATURE_SYNC, (payload, context) ->
                context.enqueueWork(() -> DwarfStatureClientState.applySaved(payload.json())));
        event.register(TrupePayloads.AURA_CUSTOMIZATION_SYNC, (payload, context) ->
                context.enqueueWork(() -> {
                    // Reads the aura currently stored in the RPG player cache, so the saved
                    // customization is applied against whatever the last profile sync set.
                    String aura = RpgPlayerClientCache.get().powerAura();
                    AuraCustomizationClientState.applySaved(payload.json(), aura);
                }));
    }

    /**
     * Shared fallback for feedback when no fitting screen is open. Nothing is shown when there is
     * no player or the message is null or blank.
     */
    private static void showActionBar(String message) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || message == null || message.isBlank()) {
            return;
        }
        mc.gui.setOverlayMessage(Component.literal(message), false);
    }

    /**
     * Parses first, so a bad catalog never opens a screen. Any exception, whether from parsing or
     * from the screen, is logged and turned into an action bar error.
     */
    private static void openShop(String json) {
        try {
            ShopCatalog.Data catalog = ShopCatalog.parse(json);
            Minecraft mc = Minecraft.getInstance();
            // With the phone open, the shop is shown inside it and no standalone shop screen is
            // created.
            if (mc.screen instanceof TrupePhoneScreen phone) {
                phone.showShop(catalog);
                return;
            }
            mc.setScreen(new TrupeShopScreen(catalog, null));
        } catch (Exception e) {
            TrupeMod.LOGGER.error("Falha ao abrir loja in-game", e);
            showActionBar("Erro ao abrir a loja. Tente novamente.");
        }
    }

    /**
     * Catalog JSON is optional: when it is present the shop view is refreshed with new data, and
     * when it is absent only the message and ok flag are shown.
     */
    private static void handleShopActionResult(TrupePayloads.ShopActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TrupePhoneScreen phone) {
            ShopCatalog.Data catalog = payload.catalogJson() != null && !payload.catalogJson().isBlank()
                    ? ShopCatalog.parse(payload.catalogJson())
                    : null;
            phone.updateShop(catalog, payload.message(), payload.ok());
            return;
        }
        // For the standalone shop screen, a catalog refresh shows the message without the ok flag,
        // while a result with no catalog shows status with the flag.
        if (mc.screen instanceof TrupeShopScreen shopScreen) {
            if (payload.catalogJson() != null && !payload.catalogJson().isBlank()) {
                shopScreen.updateCatalog(ShopCatalog.parse(payload.catalogJson()), payload.message());
            } else {
                shopScreen.showStatus(payload.message(), payload.ok());
            }
        } else if (!payload.message().isBlank()) {
            showActionBar(payload.message());
        }
    }

    /**
     * Same routing as openShop: the phone view is tried first, and otherwise a standalone mailbox
     * screen is opened.
     */
    private static void openMailbox(String json) {
        try {
            MailboxCatalog.Data mailbox = MailboxCatalog.parse(json);
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof TrupePhoneScreen phone) {
                phone.showMailbox(mailbox);
                return;
            }
            mc.setScreen(new TrupeMailboxScreen(mailbox, null));
        } catch (Exception e) {
            TrupeMod.LOGGER.error("Falha ao abrir mochila in-game", e);
            showActionBar("Erro ao abrir a mochila. Tente novamente.");
        }
    }

    private static void handleMailboxActionResult(TrupePayloads.MailboxActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // The mailbox is parsed once, before routing, and is null when the result has no mailbox
        // JSON. Both screens receive that possible null.
        MailboxCatalog.Data mailbox = payload.mailboxJson() != null && !payload.mailboxJson().isBlank()
                ? MailboxCatalog.parse(payload.mailboxJson())
                : null;
        String message = payload.message();
        // A successful result with no text gets a default message, so the player always sees
        // confirmation. Failures keep their own message, even an empty one.
        if (payload.ok() && (message == null || message.isBlank())) {
            message = "Item resgatado!";
        }

        if (mc.screen instanceof TrupePhoneScreen phone) {
            phone.updateMailbox(mailbox, message, payload.ok());
            return;
        }
        // When neither the phone nor the mailbox screen is open, this result shows nothing at all,
        // unlike the shop and marketplace handlers.
        if (mc.screen instanceof TrupeMailboxScreen mailboxScreen) {
            mailboxScreen.updateMailbox(mailbox, message, payload.ok());
            // Failures are shown both in the mailbox screen and on the action bar, while successes
            // appear only in the screen.
            if (!payload.ok() && message != null && !message.isBlank()) {
                showActionBar(message);
            }
        }
    }

    private static void openAddMarket(String json) {
        try {
            AddMarketCatalog.Data data = AddMarketCatalog.parse(json);
            // A parsed item id that is blank counts as a failure, so the add-market screen is
            // opened only for data that names an item.
            if (data.itemId().isBlank()) {
                showActionBar("Erro ao abrir o marketplace. Tente novamente.");
                return;
            }
            Minecraft.getInstance().setScreen(new TrupeAddMarketScreen(data, null));
        } catch (Exception e) {
            TrupeMod.LOGGER.error("Falha ao abrir marketplace in-game", e);
            showActionBar("Erro ao abrir o marketplace. Tente novamente.");
        }
    }

    /**
     * Result status goes to the add-market screen when it is open, and otherwise to the action bar
     * if the message is not blank.
     */
    private static void handleMarketplaceActionResult(TrupePayloads.MarketplaceActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TrupeAddMarketScreen addMarketScreen) {
            addMarketScreen.showStatus(payload.message(), payload.ok());
        } else if (!payload.message().isBlank()) {
            showActionBar(payload.message());
        }
    }

    /**
     * Same routing as openShop: the profile hub is shown in the phone when it is open, and
     * otherwise a new profile screen is opened with no message.
     */
    private static void openProfile(String json) {
        try {
            ProfileCatalog.Data hub = ProfileCatalog.parse(json);
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof TrupePhoneScreen phone) {
                phone.showProfile(hub);
                return;
            }
            mc.setScreen(new TrupeProfileScreen(hub, null));
        } catch (Exception e) {
            TrupeMod.LOGGER.error("Falha ao abrir perfil in-game", e);
            showActionBar("Erro ao abrir o perfil. Tente novamente.");
        }
    }

    private static void openEvolution(String json) {
        try {
            EvolutionCatalog.Data data = EvolutionCatalog.parse(json);
            Minecraft mc = Minecraft.getInstance();
            // If the evolution screen is already open, it is refreshed in place with an empty
            // message and ok set to true, instead of opening a second screen.
            if (mc.screen instanceof TrupeEvolutionScreen screen) {
                screen.updateData(data, "", true);
            } else {
                mc.setScreen(new TrupeEvolutionScreen(data, ""));
            }
        } catch (Exception e) {
            TrupeMod.LOGGER.error("Falha ao abrir evolucao in-game", e);
            showActionBar("Erro ao abrir evolucao. Tente novamente.");
        }
    }

    /**
     * The evolution data is optional in results. A null result from blank JSON decides between a
     * screen refresh and an action bar message.
     */
    private static void handleEvolutionActionResult(TrupePayloads.EvolutionActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        EvolutionCatalog.Data data = payload.json() != null && !payload.json().isBlank()
                ? EvolutionCatalog.parse(payload.json())
                : null;
        // A result without data never touches the evolution screen, even when that screen is open,
        // so its message goes to the action bar instead.
        if (mc.screen instanceof TrupeEvolutionScreen screen && data != null) {
            screen.updateData(data, payload.message(), payload.ok());
        } else if (!payload.message().isBlank()) {
            showActionBar(payload.message());
        }
    }

    /**
     * The player cache is updated and the ability state notified before the catalog is parsed. If
     * parsing then throws, the cache still holds the new profile while the screen stays closed.
     */
    private static void openRpg(String json) {
        try {
            RpgPlayerClientCache.update(json);
            ClassAbilityClientState.onProfileUpdated();
            RpgCatalog.Data profile = RpgCatalog.parse(json);
            Minecraft mc = Minecraft.getInstance();
            // Limpa a action bar antes de abrir a tela do RPG.
            mc.gui.setOverlayMessage(Component.empty(), false);
            mc.setScreen(new TrupeRpgScreen(profile, null));
        } catch (Exception e) {
            TrupeMod.LOGGER.error("Falha ao abrir RPG in-game", e);
            showActionBar("Erro ao abrir o RPG. Tente novamente.");
        }
    }

    /**
     * With the RPG screen open, results refresh that screen. Otherwise they only refresh caches
     * and report on the action bar.
     */
    private static void handleRpgActionResult(TrupePayloads.RpgActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TrupeRpgScreen rpgScreen) {
            RpgCatalog.Data profile = payload.profileJson() != null && !payload.profileJson().isBlank()
                    ? RpgCatalog.parse(payload.profileJson())
                    : null;
            // A valid profile is written to the player cache as well, so cached state and the
            // on-screen profile stay in step.
            if (profile != null) {
                RpgPlayerClientCache.update(payload.profileJson());
                ClassAbilityClientState.onProfileUpdated();
                // Garante que nao fique texto antigo na action bar.
                mc.gui.setOverlayMessage(Component.empty(), false);
                // On success the status text is replaced by an empty string, so only failures
                // leave a message on screen. For example, ok=false with the message "x" shows "x",
                // while ok=true shows nothing.
                rpgScreen.updateProfile(profile, payload.ok() ? "" : payload.message(), payload.ok());
            } else if (!payload.message().isBlank() && !payload.ok()) {
                rpgScreen.showStatus(payload.message(), false);
            }
        } else {
            // Outside the RPG screen, a profile in the result refreshes the cache. A failure
            // without a profile asks the mana state to resync from the cached profile instead.
            if (payload.profileJson() != null && !payload.profileJson().isBlank()) {
                RpgPlayerClientCache.update(payload.profileJson());
                ClassAbilityClientState.onProfileUpdated();
            } else if (!payload.ok()) {
                ClassManaClientState.syncFromProfile();
            }
            // This runs whether or not a profile arrived, so any non-blank message reaches the
            // action bar when the RPG screen is closed.
            if (!payload.message().isBlank()) {
                showActionBar(payload.message());
            }
        }
    }

    /**
     * The hub is parsed before routing so both screen branches can use it. The chat JSON is parsed
     * separately in each branch.
     */
    private static void handleProfileActionResult(TrupePayloads.ProfileActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        ProfileCatalog.Data hub = payload.hubJson() != null && !payload.hubJson().isBlank()
                ? ProfileCatalog.parse(payload.hubJson())
                : null;

        if (mc.screen instanceof TrupePhoneScreen phone) {
            ProfileCatalog.Chat chat = payload.chatJson() != null && !payload.chatJson().isBlank()
                    ? ProfileCatalog.parseChat(payload.chatJson())
                    : null;
            // A chat counts only when its userId is positive. For example, userId 0 falls to
            // updateProfile with the hub, which may be null.
            if (chat != null && chat.userId() > 0) {
                phone.updateChat(chat, hub, payload.message(), payload.ok());
            } else {
                phone.updateProfile(hub, payload.message(), payload.ok());
            }
            return;
        }

        ProfileCatalog.Chat chat = payload.chatJson() != null && !payload.chatJson().isBlank()
                ? ProfileCatalog.parseChat(payload.chatJson())
                : null;

        // The four cases depend on which parts arrived: hub and chat update the chat with its hub,
        // hub alone updates the hub, chat alone updates the chat with a null hub, and neither
        // shows status only.
        if (mc.screen instanceof TrupeProfileScreen profileScreen) {
            if (hub != null && chat != null) {
                profileScreen.updateChat(chat, hub, payload.message());
            } else if (hub != null) {
                profileScreen.updateHub(hub, payload.message());
            } else if (chat != null) {
                profileScreen.updateChat(chat, null, payload.message());
            } else {
                profileScreen.showStatus(payload.message(), payload.ok());
            }
        } else if (hub != null) {
            mc.setScreen(new TrupeProfileScreen(hub, payload.message()));
        } else if (!payload.message().isBlank()) {
            showActionBar(payload.message());
        }
    }

    /**
     * Same routing as openShop: the wiki catalog is shown in the phone when it is open, and
     * otherwise a new wiki screen is opened.
     */
    private static void openWiki(String json) {
        try {
            WikiCatalog.CatalogData catalog = WikiCatalog.parseCatalog(json);
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof TrupePhoneScreen phone) {
                phone.showWiki(catalog);
                return;
            }
            mc.setScreen(new TrupeWikiScreen(catalog, null));
        } catch (Exception e) {
            TrupeMod.LOGGER.error("Falha ao abrir wiki in-game", e);
            showActionBar("Erro ao abrir a wiki. Tente novamente.");
        }
    }

    private static void handleWikiActionResult(TrupePayloads.WikiActionResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Null view and JSON become empty strings, so the string checks below never see null.
        String view = payload.view() == null ? "" : payload.view();
        String json = payload.json() == null ? "" : payload.json();

        // Failures only report status on whichever wiki-capable screen is open and then return, so
        // no view JSON is parsed.
        if (!payload.ok()) {
            if (mc.screen instanceof TrupePhoneScreen phone) {
                phone.showStatus(payload.message(), false);
            } else if (mc.screen instanceof TrupeWikiScreen wikiScreen) {
                wikiScreen.showStatus(payload.message(), false);
            } else if (mc.screen instanceof TrupeWikiDetailScreen detailScreen) {
                detailScreen.showStatus(payload.message(), false);
            } else if (!payload.message().isBlank()) {
                showActionBar(payload.message());
            }
            return;
        }

        // Successful results are dispatched on the view name, and each needs non-blank JSON. Any
        // other view, or blank JSON, does nothing.
        if ("detail".equals(view) && !json.isBlank()) {
            WikiCatalog.DetailData detail = WikiCatalog.parseDetail(json);
            if (mc.screen instanceof TrupePhoneScreen phone) {
                phone.showWikiDetail(detail);
                return;
            }
            // Outside the phone, the new detail screen carries the catalog of the open wiki or
            // detail screen. From any other screen it starts from an empty catalog.
            WikiCatalog.CatalogData catalog = WikiCatalog.CatalogData.empty();
            if (mc.screen instanceof TrupeWikiScreen wikiScreen) {
                catalog = wikiScreen.catalogData();
            } else if (mc.screen instanceof TrupeWikiDetailScreen detailScreen) {
                catalog = detailScreen.catalogData();
            }
            mc.setScreen(new TrupeWikiDetailScreen(catalog, detail, null));
            return;
        }

        // Topic views open on top of whatever is shown, keeping context when it is available.
        if ("topic".equals(view) && !json.isBlank()) {
            WikiCatalog.TopicData topic = WikiCatalog.parseTopic(json);
            if (mc.screen instanceof TrupePhoneScreen phone) {
                phone.showWikiTopic(topic);
                return;
            }
            WikiCatalog.CatalogData catalog = WikiCatalog.CatalogData.empty();
            // Only a detail screen supplies a parent detail. From the catalog screen, the parent
            // detail stays empty while the catalog is still carried over.
            WikiCatalog.DetailData parentDetail = WikiCatalog.DetailData.empty();
            if (mc.screen instanceof TrupeWikiDetailScreen detailScreen) {
                catalog = detailScreen.catalogData();
                parentDetail = detailScreen.detailData();
            } else if (mc.screen instanceof TrupeWikiScreen wikiScreen) {
                catalog = wikiScreen.catalogData();
            }
            mc.setScreen(new TrupeWikiTopicScreen(catalog, parentDetail, topic, null));
        }
    }

    /**
     * The JSON is read twice: once here just to get the feature id, and again by the catalog class
     * that fits the chosen screen.
     */
    private static void openClassFeature(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // A missing feature key becomes an empty id, which is passed to
            // ClassFeatureKind.fromId like any other value.
            String feature = root.has("feature") ? root.get("feature").getAsString() : "";
            switch (ClassFeatureKind.fromId(feature)) {
                case POWER_MANAGER -> Minecraft.getInstance().setScreen(
                        new TrupePowerManagerScreen(ClassPowerManagerCatalog.parse(json)));
                case AURA -> Minecraft.getInstance().setScreen(
                        new TrupeAuraCustomizerScreen(AuraCustomizerCatalog.parse(json)));
                case DWARF_STATURE -> Minecraft.getInstance().setScreen(
                        new TrupeDwarfStatureScreen(DwarfStatureCatalog.parse(json)));
                case CLASS_PANEL -> Minecraft.getInstance().setScreen(
                        new TrupeClassFeatureScreen(ClassFeaturePanelCatalog.parse(json)));
                // Any kind other than the four handled above gets an unavailable message instead
                // of a screen.
                default -> showActionBar("Menu de classe indisponivel para seu personagem.");
            }
        } catch (Exception error) {
            TrupeMod.LOGGER.error("Falha ao abrir menu de classe", error);
            showActionBar("Erro ao abrir menu de classe.");
        }
    }

    /**
     * The result goes to whichever of the three class screens is open. The class feature panel
     * screen is not checked here.
     */
    private static void handleClassFeatureResult(TrupePayloads.ClassFeatureResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof TrupeAuraCustomizerScreen auraScreen) {
            auraScreen.applyResult(payload.ok(), payload.message());
        } else if (mc.screen instanceof TrupeDwarfStatureScreen dwarfScreen) {
            dwarfScreen.applyResult(payload.ok(), payload.message());
        } else if (mc.screen instanceof TrupePowerManagerScreen powerScreen) {
            powerScreen.applyResult(payload.ok(), payload.message());
        }
        // This runs after the screen update, so a non-blank message is also shown on the action
        // bar even when a class screen handled it.
        if (!payload.message().isBlank()) {
            showActionBar(payload.message());
        }
    }
}
