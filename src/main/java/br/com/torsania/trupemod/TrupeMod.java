/*
 * Serves as the mod's entry point: the constructor registers configs, network payloads,
 * attachments and the gameplay event handlers on the mod and game buses. Client-only HUD layers,
 * key bindings and renderers are added only on the client distribution, and optional storage
 * integrations are loaded by reflection only when their mods are present. Services that need the
 * server live in static fields that stay null until the server starts and the initial
 * MySQL-to-SQLite sync completes, when startGameplayServices creates and starts them in a fixed
 * order. Stopping the server stops and nulls each one, so every handler that reads them checks for
 * null first.
 */
package br.com.torsania.trupemod;

import br.com.torsania.trupemod.artisan.ArtisanHandler;
import br.com.torsania.trupemod.client.TrupeKeyBindings;
import br.com.torsania.trupemod.client.entitynametag.EntityHeadbarHudOverlay;
import br.com.torsania.trupemod.client.entitynametag.EntityHeadbarRenderer;
import br.com.torsania.trupemod.client.hud.TrupeVitalsHudOverlay;
import br.com.torsania.trupemod.client.hud.TrupeVitalsLeftHeightFix;
import br.com.torsania.trupemod.client.playerclass.ClassAbilityHudOverlay;
import br.com.torsania.trupemod.client.playerclass.MonarchDomainCinematicOverlay;
import br.com.torsania.trupemod.client.rpg.RpgHudOverlay;
import br.com.torsania.trupemod.combat.LifestealHandler;
import br.com.torsania.trupemod.content.TrupeMaterialsBootstrap;
import br.com.torsania.trupemod.delivery.MailboxCacheService;
import br.com.torsania.trupemod.doador.DoadorChatHandler;
import br.com.torsania.trupemod.doador.DoadorPlayerService;
import br.com.torsania.trupemod.economy.EconomyService;
import br.com.torsania.trupemod.enchant.TrupeAnvilConfig;
import br.com.torsania.trupemod.enchant.UncappedAnvilHandler;
import br.com.torsania.trupemod.entitynametag.EntityNametagSyncService;
import br.com.torsania.trupemod.evolution.EvolutionBonusGameplayHandler;
import br.com.torsania.trupemod.evolution.TrupeEvolutionAttributes;
import br.com.torsania.trupemod.hire.HirePartyLoginHandler;
import br.com.torsania.trupemod.marketplace.MarketplaceService;
import br.com.torsania.trupemod.marketplace.MarketplaceSpotlightService;
import br.com.torsania.trupemod.moblevel.MobLevelAttachments;
import br.com.torsania.trupemod.moblevel.MobLevelCombatHandler;
import br.com.torsania.trupemod.moblevel.MobLevelHandler;
import br.com.torsania.trupemod.moblevel.MobLevelSqliteStore;
import br.com.torsania.trupemod.moblevel.MobLevelStartupPurge;
import br.com.torsania.trupemod.moderation.ModerationBanCleanup;
import br.com.torsania.trupemod.moderation.ModerationCommandHandler;
import br.com.torsania.trupemod.moderation.ModerationCommands;
import br.com.torsania.trupemod.moderation.ModerationLoginHandler;
import br.com.torsania.trupemod.moderation.ModerationService;
import br.com.torsania.trupemod.network.TrupeNetworking;
import br.com.torsania.trupemod.playerclass.ClassAuraOutlineHandler;
import br.com.torsania.trupemod.playerclass.ClassEffectApplier;
import br.com.torsania.trupemod.playerclass.ClassManaHandler;
import br.com.torsania.trupemod.playerclass.ClassPowerHandler;
import br.com.torsania.trupemod.playerclass.ClassPowerRegistry;
import br.com.torsania.trupemod.playerclass.ClassTreeRegistry;
import br.com.torsania.trupemod.playerclass.DeadPathBlockDuplicateHandler;
import br.com.torsania.trupemod.playerclass.DeadPathImpenetrableHandler;
import br.com.torsania.trupemod.playerclass.DeadPathIntangibleHandler;
import br.com.torsania.trupemod.playerclass.DeadPathNecroticBladeHandler;
import br.com.torsania.trupemod.playerclass.FlameMonarchHandler;
import br.com.torsania.trupemod.playerclass.IceMonarchStealthHandler;
import br.com.torsania.trupemod.playerclass.MonarchDomainHandler;
import br.com.torsania.trupemod.playerclass.SummonedMobGuard;
import br.com.torsania.trupemod.playerclass.TuathaAssassinCombatHandler;
import br.com.torsania.trupemod.playerclass.TuathaAssassinPassiveHandler;
import br.com.torsania.trupemod.rpg.RpgConfigService;
import br.com.torsania.trupemod.rpg.RpgService;
import br.com.torsania.trupemod.rpg.RpgXpHandler;
import br.com.torsania.trupemod.storage.GameSqliteSyncService;
import br.com.torsania.trupemod.storage.TrupeServerPaths;
import br.com.torsania.trupemod.sync.SyncBridgeService;
import br.com.torsania.trupemod.sync.TrupeSilentCommandHandler;
import br.com.torsania.trupemod.tablist.PlayerCombatStatsHandler;
import br.com.torsania.trupemod.tablist.TabListService;
import br.com.torsania.trupemod.toollevel.ToolLevelConfigService;
import br.com.torsania.trupemod.toollevel.ToolLevelHandler;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

@Mod(TrupeMod.MODID)
public class TrupeMod {
    public static final String MODID = "trupemod";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Builds an identifier in this mod's namespace, so id("x") gives trupemod:x.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }

    /**
     * These server-bound services are null until startGameplayServices runs after the initial
     * sync, and onServerStopping sets them back to null, so callers of the getters below must
     * handle null.
     */
    private static MailboxCacheService mailboxCacheService;
    private static EconomyService economyService;
    private static TabListService tabListService;
    private static SyncBridgeService syncBridgeService;
    private static DoadorPlayerService doadorPlayerService;
    private static ToolLevelConfigService toolLevelConfigService;
    private static RpgConfigService rpgConfigService;
    private static MarketplaceSpotlightService marketplaceSpotlightService;
    /**
     * These handlers are created once at class load and registered on the game bus in the
     * constructor; unlike the services above, they are never replaced between server runs.
     */
    private static final DoadorChatHandler doadorChatHandler = new DoadorChatHandler();
    private static final UncappedAnvilHandler uncappedAnvilHandler = new UncappedAnvilHandler();
    private static final ArtisanHandler artisanHandler = new ArtisanHandler();
    private static final ToolLevelHandler toolLevelHandler = new ToolLevelHandler();
    private static final RpgXpHandler rpgXpHandler = new RpgXpHandler();
    private static final PlayerCombatStatsHandler playerCombatStatsHandler = new PlayerCombatStatsHandler();
    private static final ModerationCommandHandler moderationCommandHandler = new ModerationCommandHandler();
    private static final TrupeSilentCommandHandler silentCommandHandler = new TrupeSilentCommandHandler();
    private static final ModerationLoginHandler moderationLoginHandler = new ModerationLoginHandler();
    /**
     * This handler can only be created after syncBridgeService exists, because it takes that
     * service's hire-party worker, so it is registered and unregistered on the game bus separately
     * for each server run.
     */
    private static HirePartyLoginHandler hirePartyLoginHandler;

    public static DoadorChatHandler getDoadorChatHandler() {
        return doadorChatHandler;
    }

    /**
     * Returns null before gameplay services start and after the server stops.
     */
    public static SyncBridgeService getSyncBridgeService() {
        return syncBridgeService;
    }

    /**
     * The mod loader calls this with the mod event bus, so the listeners attached here are in
     * place before the loader fires its registration events.
     */
    public TrupeMod(IEventBus modEventBus, ModContainer modContainer) {
        // TrupeConfig is registered as a SERVER config, tied to the running server, while the
        // anvil config is COMMON and loads on both sides.
        modContainer.registerConfig(ModConfig.Type.SERVER, TrupeConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.COMMON, TrupeAnvilConfig.SPEC);

        modEventBus.addListener(TrupeNetworking::registerPayloads);
        MobLevelAttachments.init(modEventBus);
        // Client-only classes are referenced only inside this branch, so a dedicated server never
        // registers GUI layers, key bindings or renderers.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            modEventBus.addListener(TrupeVitalsHudOverlay::registerGuiLayers);
            modEventBus.addListener(RpgHudOverlay::registerGuiLayers);
            modEventBus.addListener(ClassAbilityHudOverlay::registerGuiLayers);
            modEventBus.addListener(MonarchDomainCinematicOverlay::registerGuiLayers);
            modEventBus.addListener(TrupeKeyBindings::register);
            modEventBus.addListener(EntityHeadbarHudOverlay::registerGuiLayers);
            // Registering a Class object subscribes its static @SubscribeEvent methods, while
            // registering an instance, as with this and the handlers below, subscribes that
            // object's instance methods.
            NeoForge.EVENT_BUS.register(EntityHeadbarRenderer.class);
            NeoForge.EVENT_BUS.register(TrupeVitalsLeftHeightFix.class);
        }
        TrupeEvolutionAttributes.init(modEventBus);
        NeoForge.EVENT_BUS.register(new EvolutionBonusGameplayHandler());
        // Subscribes this object's command, server start and stop, and player login and logout
        // listeners.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(doadorChatHandler);
        NeoForge.EVENT_BUS.register(uncappedAnvilHandler);
        NeoForge.EVENT_BUS.register(artisanHandler);
        NeoForge.EVENT_BUS.register(toolLevelHandler);
        NeoForge.EVENT_BUS.register(rpgXpHandler);
        NeoForge.EVENT_BUS.register(playerCombatStatsHandler);
        NeoForge.EVENT_BUS.register(ClassEffectApplier.class);
        NeoForge.EVENT_BUS.register(ClassPowerHandler.class);
        NeoForge.EVENT_BUS.register(MonarchDomainHandler.class);
        NeoForge.EVENT_BUS.register(DeadPathBlockDuplicateHandler.class);
        NeoForge.EVENT_BUS.register(DeadPathIntangibleHandler.class);
        NeoForge.EVENT_BUS.register(DeadPathImpenetrableHandler.class);
        NeoForge.EVENT_BUS.register(DeadPathNecroticBladeHandler.class);
        NeoForge.EVENT_BUS.register(IceMonarchStealthHandler.class);
        NeoForge.EVENT_BUS.register(TuathaAssassinCombatHandler.class);
        NeoForge.EVENT_BUS.register(TuathaAssassinPassiveHandler.class);
        NeoForge.EVENT_BUS.register(FlameMonarchHandler.class);
        NeoForge.EVENT_BUS.register(LifestealHandler.class);
        NeoForge.EVENT_BUS.register(SummonedMobGuard.class);
        NeoForge.EVENT_BUS.register(MobLevelHandler.class);
        NeoForge.EVENT_BUS.register(MobLevelCombatHandler.class);
        NeoForge.EVENT_BUS.register(MobLevelStartupPurge.class);
        NeoForge.EVENT_BUS.register(ClassManaHandler.class);
        NeoForge.EVENT_BUS.register(ClassAuraOutlineHandler.class);
        NeoForge.EVENT_BUS.register(moderationCommandHandler);
        NeoForge.EVENT_BUS.register(silentCommandHandler);
        NeoForge.EVENT_BUS.register(moderationLoginHandler);
        TrupeMaterialsBootstrap.init(modEventBus);
        // Each optional integration checks its own required mods and logs a message instead of
        // failing when they are absent.
        initStorageBridge(modEventBus);
        initRsStorageConduit(modEventBus);
        initRsUpgrade(modEventBus);
    }

    /**
     * The bootstrap is loaded by class name, so it and the AE2 and Refined Storage types it refers
     * to are loaded only after both mods are confirmed present; its static init(IEventBus) is
     * invoked with a null receiver.
     */
    private static void initStorageBridge(IEventBus modEventBus) {
        if (!ModList.get().isLoaded("ae2") || !ModList.get().isLoaded("refinedstorage")) {
            LOGGER.info("Ponte AE2/Refined Storage desativada — instale ae2 e refinedstorage para habilitar.");
            return;
        }
        try {
            Class.forName("br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBootstrap")
                    .getMethod("init", IEventBus.class)
                    .invoke(null, modEventBus);
        } catch (ReflectiveOperationException ex) {
            // Any reflective failure, including an exception thrown inside init and wrapped as
            // InvocationTargetException, is logged and swallowed, so mod construction continues
            // without the bridge.
            LOGGER.error("Falha ao inicializar ponte AE2/Refined Storage.", ex);
        }
    }

    private static void initRsStorageConduit(IEventBus modEventBus) {
        // Uses the same reflective loading as initStorageBridge, but requires both EnderIO and
        // Refined Storage.
        if (!ModList.get().isLoaded("enderio") || !ModList.get().isLoaded("refinedstorage")) {
            LOGGER.info("Conduto RS Storage desativado — instale enderio e refinedstorage para habilitar.");
            return;
        }
        try {
            Class.forName("br.com.torsania.trupemod.integration.enderio.rsconduit.TrupeRsStorageConduitBootstrap")
                    .getMethod("init", IEventBus.class)
                    .invoke(null, modEventBus);
        } catch (ReflectiveOperationException ex) {
            LOGGER.error("Falha ao inicializar conduto RS Storage.", ex);
        }
    }

    private static void initRsUpgrade(IEventBus modEventBus) {
        // Needs only Refined Storage and, unlike the other two integrations, returns without
        // logging when that mod is absent.
        if (!ModList.get().isLoaded("refinedstorage")) {
            return;
        }
        try {
            Class.forName("br.com.torsania.trupemod.integration.storagebridge.TrupeRsUpgradeBootstrap")
                    .getMethod("init", IEventBus.class)
                    .invoke(null, modEventBus);
        } catch (ReflectiveOperationException ex) {
            LOGGER.error("Falha ao inicializar Trupe Range Upgrade (RS).", ex);
        }
    }

    public static TabListService getTabListService() {
        return tabListService;
    }

    public static EconomyService getEconomyService() {
        return economyService;
    }

    public static MailboxCacheService getMailboxCacheService() {
        return mailboxCacheService;
    }

    public static DoadorPlayerService getDoadorPlayerService() {
        return doadorPlayerService;
    }

    public static MarketplaceSpotlightService getMarketplaceSpotlightService() {
        return marketplaceSpotlightService;
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Runs on each command registration event and adds the mod's general, moderation and
        // /votar command trees to the same dispatcher.
        TrupeCommands.register(event.getDispatcher());
        ModerationCommands.register(event.getDispatcher());
        VoteCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // Runs before any service is constructed, so the expected server directories exist when
        // those services are created.
        TrupeServerPaths.ensureServerLayout(server);

        // The config services are constructed and bound to their static accessors at once, but
        // they are only started later in startGameplayServices.
        toolLevelConfigService = new ToolLevelConfigService(server);
        ToolLevelConfigService.bind(toolLevelConfigService);

        rpgConfigService = new RpgConfigService(server);
        RpgConfigService.bind(rpgConfigService);

        // Gameplay services depend on the local SQLite copy, so starting them is passed as a
        // callback for the sync service to run when the initial sync finishes, not called directly
        // here.
        new GameSqliteSyncService(server).awaitInitialSync(() -> startGameplayServices(server));

        // Announces that startup is waiting on the sync; the completion message is logged at the
        // end of startGameplayServices.
        LOGGER.info("Trupe Academy Mod — aguardando sync MySQL -> SQLite local...");
    }

    private void startGameplayServices(MinecraftServer server) {
        // Clears the vanilla ban lists first; bans are instead checked for each player by
        // ModerationService.checkBanOnJoin at login.
        ModerationBanCleanup.clearVanillaBanLists(server);

        // The null checks cover a server stop that cleared the config services before this
        // callback ran.
        if (toolLevelConfigService != null) {
            toolLevelConfigService.start();
        }
        if (rpgConfigService != null) {
            rpgConfigService.start();
        }
        // The power and tree registries are bootstrapped after the config services start and
        // before any player-facing service is created.
        ClassPowerRegistry.bootstrap();
        ClassTreeRegistry.bootstrap();

        mailboxCacheService = new MailboxCacheService(server);
        mailboxCacheService.start();

        economyService = new EconomyService(server);
        economyService.start();

        tabListService = new TabListService(server);
        tabListService.start();

        syncBridgeService = new SyncBridgeService(server);
        syncBridgeService.start();

        // This handler must be created after syncBridgeService, since it takes that service's
        // worker, and it is registered on the game bus here because it did not exist when the
        // constructor ran.
        hirePartyLoginHandler = new HirePartyLoginHandler(syncBridgeService.getHirePartyWorker());
        NeoForge.EVENT_BUS.register(hirePartyLoginHandler);

        doadorPlayerService = new DoadorPlayerService(server);
        doadorPlayerService.start();

        marketplaceSpotlightService = new MarketplaceSpotlightService(server);
        marketplaceSpotlightService.start();

        LOGGER.info("Trupe Academy Mod iniciado — dados de jogo sincronizados do MySQL para SQLite local.");
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Each service is stopped and then set to null, so the login and logout handlers skip it
        // and a later server start in the same process builds fresh instances.
        if (mailboxCacheService != null) {
            mailboxCacheService.stop();
            mailboxCacheService = null;
        }
        if (economyService != null) {
            economyService.stop();
            economyService = null;
        }
        if (tabListService != null) {
            tabListService.stop();
            tabListService = null;
        }
        if (syncBridgeService != null) {
            syncBridgeService.stop();
            syncBridgeService = null;
        }
        // The store is closed on every stop, whether or not the gameplay services ever started.
        MobLevelSqliteStore.close();
        // Unregistering keeps the old handler, bound to the stopped worker, from staying on the
        // game bus when a later server run registers a new one.
        if (hirePartyLoginHandler != null) {
            NeoForge.EVENT_BUS.unregister(hirePartyLoginHandler);
        }
        hirePartyLoginHandler = null;
        if (doadorPlayerService != null) {
            doadorPlayerService.stop();
            doadorPlayerService = null;
        }
        if (marketplaceSpotlightService != null) {
            marketplaceSpotlightService.stop();
            marketplaceSpotlightService = null;
        }
        if (toolLevelConfigService != null) {
            toolLevelConfigService.stop();
            // clear undoes the bind done in onServerStarted, leaving the static accessor empty
            // while no server is running.
            ToolLevelConfigService.clear();
            toolLevelConfigService = null;
        }
        if (rpgConfigService != null) {
            rpgConfigService.stop();
            RpgConfigService.clear();
            rpgConfigService = null;
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Each block tests the entity type again because the pattern variable is scoped to its own
        // if; a player who joins while a service is still null, before the sync completes, is
        // simply not passed to it.
        if (tabListService != null && event.getEntity() instanceof ServerPlayer player) {
            tabListService.onPlayerJoin(player);
        }
        if (doadorPlayerService != null && event.getEntity() instanceof ServerPlayer player) {
            doadorPlayerService.onPlayerJoin(player);
        }
        if (mailboxCacheService != null && event.getEntity() instanceof ServerPlayer player) {
            mailboxCacheService.onPlayerJoin(player);
        }
        if (economyService != null && event.getEntity() instanceof ServerPlayer player) {
            economyService.syncPlayer(player);
        }
        if (toolLevelConfigService != null && event.getEntity() instanceof ServerPlayer player) {
            toolLevelConfigService.syncPlayer(player);
        }
        if (rpgConfigService != null && event.getEntity() instanceof ServerPlayer player) {
            rpgConfigService.syncPlayer(player);
        }
        // These calls do not depend on the nullable services and run for every server-side player
        // login.
        if (event.getEntity() instanceof ServerPlayer player) {
            // Stats sync is scheduled with a delay argument of 20 instead of being sent at once.
            RpgService.syncPlayerStatsDelayed(player, 20);
            EntityNametagSyncService.onPlayerJoin(player);
            // The ban check runs even if gameplay services have not started yet.
            ModerationService.checkBanOnJoin(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Mirrors onPlayerLogin for the services that track joined players; the economy and config
        // services have no leave hook here.
        if (tabListService != null && event.getEntity() instanceof ServerPlayer player) {
            tabListService.onPlayerLeave(player);
        }
        if (doadorPlayerService != null && event.getEntity() instanceof ServerPlayer player) {
            doadorPlayerService.onPlayerLeave(player);
        }
        if (mailboxCacheService != null && event.getEntity() instanceof ServerPlayer player) {
            mailboxCacheService.onPlayerLeave(player);
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            // Marketplace session and nametag state are cleared for every leaving player, whether
            // or not the services are running.
            MarketplaceService.clearSession(player);
            EntityNametagSyncService.onPlayerLeave(player);
        }
    }
}
