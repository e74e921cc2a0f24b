/*
 * Declares the custom network payloads for the "trupemod" namespace, each a record with a Type
 * constant and a StreamCodec. The sending side builds a record, and its codec writes the fields to
 * a RegistryFriendlyByteBuf in a fixed order. The receiving side runs the same codec and reads the
 * fields back in that order to rebuild the record. Each record's type() returns its constant,
 * which ties the instance to its identifier. Plain strings use the default string limit, while
 * payloads that go through writeLargeJson and readLargeJson share the larger
 * LARGE_JSON_CHAR_LIMIT. Some encoders replace null strings with empty ones or clamp integers
 * before writing, so a decoded value can differ from the one the sender passed in.
 */
package br.com.torsania.trupemod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class TrupePayloads {
    /**
     * Every constant here wraps a different path under the "trupemod" namespace. The records'
     * type() methods return these objects, so renaming a path changes the identifier that names
     * the payload, and both sides must be built with the same name.
     */
    public static final CustomPacketPayload.Type<OpenShopPayload> OPEN_SHOP = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "open_shop"));
    public static final CustomPacketPayload.Type<ShopBuyPayload> SHOP_BUY = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "shop_buy"));
    public static final CustomPacketPayload.Type<MarketplaceBuyPayload> MARKETPLACE_BUY = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "marketplace_buy"));
    public static final CustomPacketPayload.Type<ShopActionResultPayload> SHOP_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "shop_action_result"));
    public static final CustomPacketPayload.Type<OpenMailboxPayload> OPEN_MAILBOX = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "open_mailbox"));
    public static final CustomPacketPayload.Type<MailboxClaimPayload> MAILBOX_CLAIM = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "mailbox_claim"));
    public static final CustomPacketPayload.Type<MailboxActionResultPayload> MAILBOX_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "mailbox_action_result"));
    public static final CustomPacketPayload.Type<MarketplacePostPayload> MARKETPLACE_POST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "marketplace_post"));
    public static final CustomPacketPayload.Type<MarketplaceActionResultPayload> MARKETPLACE_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "marketplace_action_result"));
    public static final CustomPacketPayload.Type<OpenAddMarketPayload> OPEN_ADD_MARKET = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "open_add_market"));
    public static final CustomPacketPayload.Type<MarketplaceCancelPayload> MARKETPLACE_CANCEL = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "marketplace_cancel"));
    public static final CustomPacketPayload.Type<OpenProfilePayload> OPEN_PROFILE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "open_profile"));
    public static final CustomPacketPayload.Type<ProfileActionPayload> PROFILE_ACTION = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "profile_action"));
    public static final CustomPacketPayload.Type<ProfileActionResultPayload> PROFILE_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "profile_action_result"));
    public static final CustomPacketPayload.Type<OpenWikiPayload> OPEN_WIKI = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "open_wiki"));
    public static final CustomPacketPayload.Type<WikiActionPayload> WIKI_ACTION = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "wiki_action"));
    public static final CustomPacketPayload.Type<WikiActionResultPayload> WIKI_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "wiki_action_result"));
    public static final CustomPacketPayload.Type<EconomySyncPayload> ECONOMY_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "economy_sync"));
    public static final CustomPacketPayload.Type<EvolutionSyncPayload> EVOLUTION_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "evolution_sync"));
    public static final CustomPacketPayload.Type<OpenEvolutionPayload> OPEN_EVOLUTION = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "open_evolution"));
    public static final CustomPacketPayload.Type<EvolutionActionPayload> EVOLUTION_ACTION = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "evolution_action"));
    public static final CustomPacketPayload.Type<EvolutionActionResultPayload> EVOLUTION_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "evolution_action_result"));
    public static final CustomPacketPayload.Type<RpgSyncPayload> RPG_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "rpg_sync"));
    public static final CustomPacketPayload.Type<RpgProfileSyncPayload> RPG_PROFILE_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "rpg_profile_sync"));
    public static final CustomPacketPayload.Type<OpenRpgPayload> OPEN_RPG = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "open_rpg"));
    public static final CustomPacketPayload.Type<RpgActionPayload> RPG_ACTION = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "rpg_action"));
    public static final CustomPacketPayload.Type<RpgActionResultPayload> RPG_ACTION_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "rpg_action_result"));
    public static final CustomPacketPayload.Type<RpgRankingPayload> RPG_RANKING = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "rpg_ranking"));
    public static final CustomPacketPayload.Type<RpgManaSyncPayload> RPG_MANA_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "rpg_mana_sync"));
    public static final CustomPacketPayload.Type<EconomySellPayload> ECONOMY_SELL = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "economy_sell"));
    public static final CustomPacketPayload.Type<PhoneAppRequestPayload> PHONE_APP_REQUEST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "phone_app_request"));
    public static final CustomPacketPayload.Type<PhoneSettingsPayload> PHONE_SETTINGS = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "phone_settings"));
    public static final CustomPacketPayload.Type<PhoneWallpaperPayload> PHONE_WALLPAPER = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "phone_wallpaper"));
    public static final CustomPacketPayload.Type<PhoneSettingsRequestPayload> PHONE_SETTINGS_REQUEST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "phone_settings_request"));
    public static final CustomPacketPayload.Type<CaptureStoreProductIconPayload> CAPTURE_STORE_PRODUCT_ICON = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "capture_store_product_icon"));
    public static final CustomPacketPayload.Type<StoreProductIconUploadPayload> STORE_PRODUCT_ICON_UPLOAD = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "store_product_icon_upload"));
    public static final CustomPacketPayload.Type<OpenConduitAutocrafterPayload> OPEN_CONDUIT_AUTOCRAFTER = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "open_conduit_autocrafter"));
    public static final CustomPacketPayload.Type<MarketplaceSpotlightToastPayload> MARKETPLACE_SPOTLIGHT_TOAST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "marketplace_spotlight_toast"));
    public static final CustomPacketPayload.Type<OpenAuraCustomizerPayload> OPEN_AURA_CUSTOMIZER = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "open_aura_customizer"));
    public static final CustomPacketPayload.Type<AuraCustomizeSavePayload> AURA_CUSTOMIZE_SAVE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "aura_customize_save"));
    public static final CustomPacketPayload.Type<AuraCustomizeResultPayload> AURA_CUSTOMIZE_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "aura_customize_result"));
    public static final CustomPacketPayload.Type<AuraCustomizationSyncPayload> AURA_CUSTOMIZATION_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "aura_customization_sync"));
    public static final CustomPacketPayload.Type<AuraOpenRequestPayload> AURA_OPEN_REQUEST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "aura_open_request"));
    public static final CustomPacketPayload.Type<OpenClassFeaturePayload> OPEN_CLASS_FEATURE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "open_class_feature"));
    public static final CustomPacketPayload.Type<ClassFeatureOpenRequestPayload> CLASS_FEATURE_OPEN_REQUEST = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "class_feature_open_request"));
    public static final CustomPacketPayload.Type<ClassFeatureSavePayload> CLASS_FEATURE_SAVE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "class_feature_save"));
    public static final CustomPacketPayload.Type<ClassFeatureResultPayload> CLASS_FEATURE_RESULT = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "class_feature_result"));
    public static final CustomPacketPayload.Type<DwarfStatureSyncPayload> DWARF_STATURE_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "dwarf_stature_sync"));
    public static final CustomPacketPayload.Type<EntityNametagSyncPayload> ENTITY_NAMETAG_SYNC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "entity_nametag_sync"));
    public static final CustomPacketPayload.Type<MonarchDomainCinematicPayload> MONARCH_DOMAIN_CINEMATIC = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trupemod", "monarch_domain_cinematic"));

    /**
     * Private and empty, so the class is never instantiated; it only holds the Type constants, the
     * JSON helpers and the nested payload records.
     */
    private TrupePayloads() {
    }

    /**
     * Largest character count accepted by writeLargeJson and readLargeJson. 262144 is 256 × 1024,
     * about eight times the 32767-character default used by plain writeUtf, readUtf and
     * STRING_UTF8. A 50000-character JSON body therefore fits through these helpers but would be
     * rejected under the default limit.
     */
    public static final int LARGE_JSON_CHAR_LIMIT = 262144;

    /**
     * Writes the string with a length prefix and sends "" for null, so the reader always gets a
     * string back. Text longer than LARGE_JSON_CHAR_LIMIT fails to encode instead of being cut
     * short.
     */
    private static void writeLargeJson(RegistryFriendlyByteBuf buf, String json) {
        buf.writeUtf(json == null ? "" : json, LARGE_JSON_CHAR_LIMIT);
    }

    /**
     * Reads back what writeLargeJson wrote, with the same limit. Any payload that writes with
     * writeLargeJson must decode with this method, because plain readUtf rejects anything past the
     * default limit even though the writer accepted it.
     */
    private static String readLargeJson(RegistryFriendlyByteBuf buf) {
        return buf.readUtf(LARGE_JSON_CHAR_LIMIT);
    }

    /**
     * Sends one JSON string through the default writeUtf and readUtf pair, so the body must stay
     * within 32767 characters, unlike the payloads that use writeLargeJson.
     */
    public record OpenShopPayload(String json) implements CustomPacketPayload {
        /**
         * StreamCodec.of pairs a hand-written encoder with a decoder, so the two lambdas must stay
         * symmetric: changing the write call without changing the read call breaks decoding for
         * this payload.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenShopPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.json()),
                buf -> new OpenShopPayload(buf.readUtf())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_SHOP;
        }
    }

    /**
     * Asks for a product by id and quantity. Both are sent as VarInts, so values from 0 to 127
     * take one byte each.
     */
    public record ShopBuyPayload(int productId, int quantity) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, ShopBuyPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    // productId goes first. The decoder below relies on this position.
                    buf.writeVarInt(payload.productId());
                    // Quantity is raised to at least 1 before writing, so a record built with 0 or
                    // -4 arrives as 1. Only the encoder clamps: the decoder keeps whatever VarInt
                    // it reads.
                    buf.writeVarInt(Math.max(1, payload.quantity()));
                },
                buf -> new ShopBuyPayload(buf.readVarInt(), buf.readVarInt())
        );

        /**
         * Shortcut for buying one unit; it delegates to the canonical constructor with quantity 1.
         */
        public ShopBuyPayload(int productId) {
            this(productId, 1);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return SHOP_BUY;
        }
    }

    /**
     * Carries only a listing id as a single VarInt. A negative id still encodes, but as a
     * five-byte VarInt.
     */
    public record MarketplaceBuyPayload(int listingId) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, MarketplaceBuyPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeVarInt(payload.listingId()),
                buf -> new MarketplaceBuyPayload(buf.readVarInt())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MARKETPLACE_BUY;
        }
    }

    /**
     * Result of a shop action: a success flag, a message and a catalog JSON. Both strings go
     * through STRING_UTF8 and so stay within 32767 characters.
     */
    public record ShopActionResultPayload(boolean ok, String message, String catalogJson) implements CustomPacketPayload {
        /**
         * composite writes the fields in the listed getter order and decodes by passing them to
         * the constructor in that order. message and catalogJson are both Strings, so reordering
         * the record components without reordering these pairs would swap their values with no
         * error.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ShopActionResultPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL,
                ShopActionResultPayload::ok,
                ByteBufCodecs.STRING_UTF8,
                ShopActionResultPayload::message,
                ByteBufCodecs.STRING_UTF8,
                ShopActionResultPayload::catalogJson,
                ShopActionResultPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return SHOP_ACTION_RESULT;
        }
    }

    /**
     * Same single-string layout as OpenShopPayload, with the default limit on the mailbox JSON.
     */
    public record OpenMailboxPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenMailboxPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.json()),
                buf -> new OpenMailboxPayload(buf.readUtf())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_MAILBOX;
        }
    }

    /**
     * Identifies the delivery to claim by a string id, not a number, written and read with the
     * default writeUtf and readUtf pair.
     */
    public record MailboxClaimPayload(String deliveryId) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, MailboxClaimPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.deliveryId()),
                buf -> new MailboxClaimPayload(buf.readUtf())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MAILBOX_CLAIM;
        }
    }

    /**
     * Uses the same wire layout as ShopActionResultPayload: a boolean followed by two
     * default-limit strings, with the mailbox JSON last.
     */
    public record MailboxActionResultPayload(boolean ok, String message, String mailboxJson) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, MailboxActionResultPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL,
                MailboxActionResultPayload::ok,
                ByteBufCodecs.STRING_UTF8,
                MailboxActionResultPayload::message,
                ByteBufCodecs.STRING_UTF8,
                MailboxActionResultPayload::mailboxJson,
                MailboxActionResultPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MAILBOX_ACTION_RESULT;
        }
    }

    /**
     * Every field is text, including price. The receiving code gets price as a string, not a
     * number.
     */
    public record MarketplacePostPayload(
            String title,
            String description,
            String price,
            String paymentMethod,
            String itemImageBase64
    ) implements CustomPacketPayload {
        /**
         * Five strings are written in component order. Only itemImageBase64 turns null into "".
         * Each string is capped at 32767 characters, so if the image holds standard Base64 text it
         * can carry at most 24575 decoded bytes. That comes from 8191 full four-character groups
         * giving 24573 bytes, plus 2 bytes from the last three characters.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MarketplacePostPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                MarketplacePostPayload::title,
                ByteBufCodecs.STRING_UTF8,
                MarketplacePostPayload::description,
                ByteBufCodecs.STRING_UTF8,
                MarketplacePostPayload::price,
                ByteBufCodecs.STRING_UTF8,
                MarketplacePostPayload::paymentMethod,
                ByteBufCodecs.STRING_UTF8,
                payload -> payload.itemImageBase64() == null ? "" : payload.itemImageBase64(),
                MarketplacePostPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MARKETPLACE_POST;
        }
    }

    /**
     * Carries only the flag and the message, with no refreshed data, unlike the shop and mailbox
     * results.
     */
    public record MarketplaceActionResultPayload(boolean ok, String message) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, MarketplaceActionResultPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL,
                MarketplaceActionResultPayload::ok,
                ByteBufCodecs.STRING_UTF8,
                MarketplaceActionResultPayload::message,
                MarketplaceActionResultPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MARKETPLACE_ACTION_RESULT;
        }
    }

    /**
     * Another single JSON string under the default limit, handled exactly like OpenShopPayload.
     */
    public record OpenAddMarketPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenAddMarketPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.json()),
                buf -> new OpenAddMarketPayload(buf.readUtf())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_ADD_MARKET;
        }
    }

    /**
     * Carries no data. The encoder writes zero bytes and the decoder builds a new empty record, so
     * the identifier alone is the message.
     */
    public record MarketplaceCancelPayload() implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, MarketplaceCancelPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                },
                buf -> new MarketplaceCancelPayload()
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MARKETPLACE_CANCEL;
        }
    }

    /**
     * Profile JSON under the default string limit, written and read with plain writeUtf and
     * readUtf.
     */
    public record OpenProfilePayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenProfilePayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.json()),
                buf -> new OpenProfilePayload(buf.readUtf())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_PROFILE;
        }
    }

    /**
     * One record serves several profile actions. Fields that a given action does not use still
     * have to be filled in, and a null text is sent as "".
     */
    public record ProfileActionPayload(String action, int targetUserId, String text, boolean accept) implements CustomPacketPayload {
        /**
         * The wire order is action, then targetUserId as a VarInt, then text, then accept, and the
         * constructor receives them in the same order. action has no null mapping, unlike text.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ProfileActionPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                ProfileActionPayload::action,
                ByteBufCodecs.VAR_INT,
                ProfileActionPayload::targetUserId,
                ByteBufCodecs.STRING_UTF8,
                payload -> payload.text() == null ? "" : payload.text(),
                ByteBufCodecs.BOOL,
                ProfileActionPayload::accept,
                ProfileActionPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return PROFILE_ACTION;
        }
    }

    /**
     * hubJson and chatJson are each sent as "" when null, so the receiver sees an empty string
     * rather than null for a part that was left out. message has no such mapping.
     */
    public record ProfileActionResultPayload(boolean ok, String message, String hubJson, String chatJson) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, ProfileActionResultPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL,
                ProfileActionResultPayload::ok,
                ByteBufCodecs.STRING_UTF8,
                ProfileActionResultPayload::message,
                ByteBufCodecs.STRING_UTF8,
                payload -> payload.hubJson() == null ? "" : payload.hubJson(),
                ByteBufCodecs.STRING_UTF8,
                payload -> payload.chatJson() == null ? "" : payload.chatJson(),
                ProfileActionResultPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return PROFILE_ACTION_RESULT;
        }
    }

    /**
     * Single default-limit JSON string, the same shape as the other open payloads.
     */
    public record OpenWikiPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenWikiPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.json()),
                buf -> new OpenWikiPayload(buf.readUtf())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_WIKI;
        }
    }

    /**
     * action is written as given, while wikiSlug and topicSlug become "" when null. That lets a
     * caller leave out a topic, or both slugs, for actions that do not need them.
     */
    public record WikiActionPayload(String action, String wikiSlug, String topicSlug) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, WikiActionPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                WikiActionPayload::action,
                ByteBufCodecs.STRING_UTF8,
                payload -> payload.wikiSlug() == null ? "" : payload.wikiSlug(),
                ByteBufCodecs.STRING_UTF8,
                payload -> payload.topicSlug() == null ? "" : payload.topicSlug(),
                WikiActionPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return WIKI_ACTION;
        }
    }

    /**
     * view travels next to the JSON so the receiver can tell what the JSON describes. Both turn
     * into "" when null, and all three strings use the 32767-character STRING_UTF8 limit.
     */
    public record WikiActionResultPayload(boolean ok, String message, String view, String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, WikiActionResultPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL,
                WikiActionResultPayload::ok,
                ByteBufCodecs.STRING_UTF8,
                WikiActionResultPayload::message,
                ByteBufCodecs.STRING_UTF8,
                payload -> payload.view() == null ? "" : payload.view(),
                ByteBufCodecs.STRING_UTF8,
                payload -> payload.json() == null ? "" : payload.json(),
                WikiActionResultPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return WIKI_ACTION_RESULT;
        }
    }

    /**
     * Economy state sent as one JSON string with the default limit.
     */
    public record EconomySyncPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, EconomySyncPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.json()),
                buf -> new EconomySyncPayload(buf.readUtf())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ECONOMY_SYNC;
        }
    }

    /**
     * Uses the default limit, whereas OpenEvolutionPayload and EvolutionActionResultPayload
     * further down use LARGE_JSON_CHAR_LIMIT, so a larger evolution document fits those but not
     * this one.
     */
    public record EvolutionSyncPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, EvolutionSyncPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.json()),
                buf -> new EvolutionSyncPayload(buf.readUtf())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return EVOLUTION_SYNC;
        }
    }

    /**
     * Names the item by a string identifier and carries how many to sell.
     */
    public record EconomySellPayload(String minecraftItem, int quantity) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, EconomySellPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    // A null item name is sent as "", so the decoded record always holds a string.
                    buf.writeUtf(payload.minecraftItem() == null ? "" : payload.minecraftItem());
                    // Like ShopBuyPayload, quantity is raised to at least 1 only when encoding: a
                    // sell of 0 arrives as 1.
                    buf.writeVarInt(Math.max(1, payload.quantity()));
                },
                buf -> new EconomySellPayload(buf.readUtf(), buf.readVarInt())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ECONOMY_SELL;
        }
    }

    /**
     * appId is sent as "" when null, so an unset request decodes as an empty id instead of
     * failing.
     */
    public record PhoneAppRequestPayload(String appId) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, PhoneAppRequestPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.appId() == null ? "" : payload.appId()),
                buf -> new PhoneAppRequestPayload(buf.readUtf())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return PHONE_APP_REQUEST;
        }
    }

    /**
     * Phone settings JSON with null turned into "" and the default string limit.
     */
    public record PhoneSettingsPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, PhoneSettingsPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.json() == null ? "" : payload.json()),
                buf -> new PhoneSettingsPayload(buf.readUtf())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return PHONE_SETTINGS;
        }
    }

    /**
     * Mixes a URL string with a raw byte array. A record's equals compares array components by
     * reference, so two payloads with equal bytes in different arrays are not equal.
     */
    public record PhoneWallpaperPayload(String wallpaperUrl, byte[] data) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, PhoneWallpaperPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeUtf(payload.wallpaperUrl() == null ? "" : payload.wallpaperUrl());
                    // A null array is treated as an empty one, so a length is always written.
                    byte[] data = payload.data() == null ? new byte[0] : payload.data();
                    // writeBytes writes no length of its own, so this VarInt prefix is what tells
                    // the decoder how many bytes follow. For example, a 2048-byte image writes
                    // 2048 as a two-byte VarInt and then 2048 raw bytes.
                    buf.writeVarInt(data.length);
                    // An empty array writes nothing after its zero length.
                    if (data.length > 0) {
                        buf.writeBytes(data);
                    }
                },
                buf -> {
                    // The URL is read first, matching the write order.
                    String wallpaperUrl = buf.readUtf();
                    int length = buf.readVarInt();
                    // The length is checked before the array is allocated. A negative VarInt, or
                    // one larger than the bytes left, would otherwise make new byte[length] fail
                    // or reserve a huge array from a few bytes of input. For example, a length of
                    // 1000000 with 300 readable bytes is rejected here.
                    if (length < 0 || length > buf.readableBytes()) {
                        // The exception message carries the rejected length, and decoding of this
                        // payload stops here.
                        throw new IndexOutOfBoundsException(length);
                    }
                    byte[] data = new byte[length];
                    // A zero length leaves the empty array as it is and reads nothing from the
                    // buffer.
                    if (length > 0) {
                        buf.readBytes(data);
                    }
                    return new PhoneWallpaperPayload(wallpaperUrl, data);
                }
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return PHONE_WALLPAPER;
        }
    }

    /**
     * Carries no fields. StreamCodec.unit writes no bytes and always decodes to the shared
     * INSTANCE, so callers should send INSTANCE.
     */
    public record PhoneSettingsRequestPayload() implements CustomPacketPayload {
        public static final PhoneSettingsRequestPayload INSTANCE = new PhoneSettingsRequestPayload();
        public static final StreamCodec<RegistryFriendlyByteBuf, PhoneSettingsRequestPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return PHONE_SETTINGS_REQUEST;
        }
    }

    /**
     * Describes a product icon to capture: product id, item id, amount and a refreshRequestId.
     */
    public record CaptureStoreProductIconPayload(int productId, String itemId, int amount, int refreshRequestId) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, CaptureStoreProductIconPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    // Negative product ids are written as 0; for example -5 arrives as 0.
                    buf.writeVarInt(Math.max(0, payload.productId()));
                    // A null item id becomes "" so a string is always read back.
                    buf.writeUtf(payload.itemId() == null ? "" : payload.itemId());
                    // amount is raised to at least 1, the same floor used for shop and sell
                    // quantities.
                    buf.writeVarInt(Math.max(1, payload.amount()));
                    // refreshRequestId is floored at 0, so any negative id arrives as 0, the same
                    // value the three-argument constructor uses.
                    buf.writeVarInt(Math.max(0, payload.refreshRequestId()));
                },
                buf -> new CaptureStoreProductIconPayload(buf.readVarInt(), buf.readUtf(), buf.readVarInt(), buf.readVarInt())
        );

        /**
         * Builds a capture with refreshRequestId 0, the value used when no refresh id is given.
         */
        public CaptureStoreProductIconPayload(int productId, String itemId, int amount) {
            this(productId, itemId, amount, 0);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return CAPTURE_STORE_PRODUCT_ICON;
        }
    }

    /**
     * Carries an icon image as text together with the product id, item id and refreshRequestId.
     * Only imageBase64 turns null into "", and none of the integers are clamped, unlike
     * CaptureStoreProductIconPayload.
     */
    public record StoreProductIconUploadPayload(int productId, String itemId, String imageBase64, int refreshRequestId) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, StoreProductIconUploadPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                StoreProductIconUploadPayload::productId,
                ByteBufCodecs.STRING_UTF8,
                StoreProductIconUploadPayload::itemId,
                ByteBufCodecs.STRING_UTF8,
                payload -> payload.imageBase64() == null ? "" : payload.imageBase64(),
                ByteBufCodecs.VAR_INT,
                StoreProductIconUploadPayload::refreshRequestId,
                StoreProductIconUploadPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return STORE_PRODUCT_ICON_UPLOAD;
        }
    }

    /**
     * RPG data in one default-limit string, whereas the profile sync below uses the large-JSON
     * helpers.
     */
    public record RpgSyncPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, RpgSyncPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.json()),
                buf -> new RpgSyncPayload(buf.readUtf())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return RPG_SYNC;
        }
    }

    /**
     * Sends the profile through writeLargeJson and readLargeJson, so it may be up to
     * LARGE_JSON_CHAR_LIMIT characters and a null profile arrives as "".
     */
    public record RpgProfileSyncPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, RpgProfileSyncPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> writeLargeJson(buf, payload.json()),
                buf -> new RpgProfileSyncPayload(readLargeJson(buf))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return RPG_PROFILE_SYNC;
        }
    }

    /**
     * Current and maximum mana are sent as two VarInts in that order. The codec does not enforce
     * any relation between them, such as current being at most max.
     */
    public record RpgManaSyncPayload(int current, int max) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, RpgManaSyncPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeVarInt(payload.current());
                    buf.writeVarInt(payload.max());
                },
                buf -> new RpgManaSyncPayload(buf.readVarInt(), buf.readVarInt())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return RPG_MANA_SYNC;
        }
    }

    /**
     * The RPG screen JSON uses the large-JSON helpers, so the same 262144-character limit applies
     * on both sides.
     */
    public record OpenRpgPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenRpgPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> writeLargeJson(buf, payload.json()),
                buf -> new OpenRpgPayload(readLargeJson(buf))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_RPG;
        }
    }

    /**
     * action is written as given, stat is sent as "" when null, and amount follows as a VarInt.
     */
    public record RpgActionPayload(String action, String stat, int amount) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, RpgActionPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                RpgActionPayload::action,
                ByteBufCodecs.STRING_UTF8,
                payload -> payload.stat() == null ? "" : payload.stat(),
                ByteBufCodecs.VAR_INT,
                RpgActionPayload::amount,
                RpgActionPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return RPG_ACTION;
        }
    }

    /**
     * The flag and message fit the default limits, but the profile JSON may be larger, which is
     * why this codec is written by hand instead of with composite.
     */
    public record RpgActionResultPayload(boolean ok, String message, String profileJson) implements CustomPacketPayload {
        /**
         * StreamCodec.of lets each field use its own limit: the message uses the default, and the
         * profile uses LARGE_JSON_CHAR_LIMIT.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, RpgActionResultPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    // Boolean first, then message, then profile. The decoder reads them back in
                    // this order.
                    buf.writeBoolean(payload.ok());
                    // A null message becomes "", unlike the composite result payloads, where
                    // message is passed through as is.
                    buf.writeUtf(payload.message() == null ? "" : payload.message());
                    writeLargeJson(buf, payload.profileJson());
                },
                buf -> new RpgActionResultPayload(buf.readBoolean(), buf.readUtf(), readLargeJson(buf))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return RPG_ACTION_RESULT;
        }
    }

    /**
     * Ranking JSON through the large-JSON helpers; null is sent as "".
     */
    public record RpgRankingPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, RpgRankingPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> writeLargeJson(buf, payload.json()),
                buf -> new RpgRankingPayload(readLargeJson(buf))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return RPG_RANKING;
        }
    }

    /**
     * Evolution screen JSON through the large-JSON helpers.
     */
    public record OpenEvolutionPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenEvolutionPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> writeLargeJson(buf, payload.json()),
                buf -> new OpenEvolutionPayload(readLargeJson(buf))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_EVOLUTION;
        }
    }

    /**
     * slot and nodeId are each sent as "" when null, so an action that needs neither can leave
     * them unset. amount is a VarInt and is not clamped.
     */
    public record EvolutionActionPayload(String action, String slot, String nodeId, int amount) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, EvolutionActionPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                EvolutionActionPayload::action,
                ByteBufCodecs.STRING_UTF8,
                payload -> payload.slot() == null ? "" : payload.slot(),
                ByteBufCodecs.STRING_UTF8,
                payload -> payload.nodeId() == null ? "" : payload.nodeId(),
                ByteBufCodecs.VAR_INT,
                EvolutionActionPayload::amount,
                EvolutionActionPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return EVOLUTION_ACTION;
        }
    }

    /**
     * Same three-field shape as RpgActionResultPayload: flag, default-limit message, and a large
     * JSON.
     */
    public record EvolutionActionResultPayload(boolean ok, String message, String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, EvolutionActionResultPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeBoolean(payload.ok());
                    buf.writeUtf(payload.message() == null ? "" : payload.message());
                    // Uses the large limit only for the JSON. The message still goes through the
                    // default writeUtf.
                    writeLargeJson(buf, payload.json());
                },
                buf -> new EvolutionActionResultPayload(buf.readBoolean(), buf.readUtf(), readLargeJson(buf))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return EVOLUTION_ACTION_RESULT;
        }
    }

    /**
     * Points at a block position and one of its faces.
     */
    public record OpenConduitAutocrafterPayload(BlockPos pos, Direction face) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenConduitAutocrafterPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    // writeBlockPos packs the position into a single long.
                    buf.writeBlockPos(payload.pos());
                    // writeEnum sends the Direction's ordinal as a VarInt, so both sides need the
                    // same Direction constant order.
                    buf.writeEnum(payload.face());
                },
                buf -> new OpenConduitAutocrafterPayload(buf.readBlockPos(), buf.readEnum(Direction.class))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_CONDUIT_AUTOCRAFTER;
        }
    }

    /**
     * Aura customizer JSON through the large-JSON helpers.
     */
    public record OpenAuraCustomizerPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenAuraCustomizerPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> writeLargeJson(buf, payload.json()),
                buf -> new OpenAuraCustomizerPayload(readLargeJson(buf))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_AURA_CUSTOMIZER;
        }
    }

    /**
     * The saved aura JSON also uses LARGE_JSON_CHAR_LIMIT, so a customization can be as large as
     * what the customizer payload delivers.
     */
    public record AuraCustomizeSavePayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, AuraCustomizeSavePayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> writeLargeJson(buf, payload.json()),
                buf -> new AuraCustomizeSavePayload(readLargeJson(buf))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return AURA_CUSTOMIZE_SAVE;
        }
    }

    /**
     * Flag and message only, using the same layout as MarketplaceActionResultPayload.
     */
    public record AuraCustomizeResultPayload(boolean ok, String message) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, AuraCustomizeResultPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL,
                AuraCustomizeResultPayload::ok,
                ByteBufCodecs.STRING_UTF8,
                AuraCustomizeResultPayload::message,
                AuraCustomizeResultPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return AURA_CUSTOMIZE_RESULT;
        }
    }

    /**
     * Aura customization JSON through the large-JSON helpers; null arrives as "".
     */
    public record AuraCustomizationSyncPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, AuraCustomizationSyncPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> writeLargeJson(buf, payload.json()),
                buf -> new AuraCustomizationSyncPayload(readLargeJson(buf))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return AURA_CUSTOMIZATION_SYNC;
        }
    }

    /**
     * Field-less request: the unit codec writes nothing and decodes to INSTANCE.
     */
    public record AuraOpenRequestPayload() implements CustomPacketPayload {
        public static final AuraOpenRequestPayload INSTANCE = new AuraOpenRequestPayload();
        public static final StreamCodec<RegistryFriendlyByteBuf, AuraOpenRequestPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return AURA_OPEN_REQUEST;
        }
    }

    /**
     * Class feature screen JSON through the large-JSON helpers.
     */
    public record OpenClassFeaturePayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenClassFeaturePayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> writeLargeJson(buf, payload.json()),
                buf -> new OpenClassFeaturePayload(readLargeJson(buf))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return OPEN_CLASS_FEATURE;
        }
    }

    /**
     * Field-less request handled like AuraOpenRequestPayload, with its own identifier.
     */
    public record ClassFeatureOpenRequestPayload() implements CustomPacketPayload {
        public static final ClassFeatureOpenRequestPayload INSTANCE = new ClassFeatureOpenRequestPayload();
        public static final StreamCodec<RegistryFriendlyByteBuf, ClassFeatureOpenRequestPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return CLASS_FEATURE_OPEN_REQUEST;
        }
    }

    /**
     * Names the feature and carries its JSON. Both use STRING_UTF8, so the JSON here is limited to
     * 32767 characters, not LARGE_JSON_CHAR_LIMIT, and neither field has null mapping.
     */
    public record ClassFeatureSavePayload(String feature, String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, ClassFeatureSavePayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                ClassFeatureSavePayload::feature,
                ByteBufCodecs.STRING_UTF8,
                ClassFeatureSavePayload::json,
                ClassFeatureSavePayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return CLASS_FEATURE_SAVE;
        }
    }

    /**
     * Flag and message, in the same layout as the other two-field result payloads.
     */
    public record ClassFeatureResultPayload(boolean ok, String message) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, ClassFeatureResultPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL,
                ClassFeatureResultPayload::ok,
                ByteBufCodecs.STRING_UTF8,
                ClassFeatureResultPayload::message,
                ClassFeatureResultPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return CLASS_FEATURE_RESULT;
        }
    }

    /**
     * Stature data as JSON through the large-JSON helpers.
     */
    public record DwarfStatureSyncPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, DwarfStatureSyncPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> writeLargeJson(buf, payload.json()),
                buf -> new DwarfStatureSyncPayload(readLargeJson(buf))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return DWARF_STATURE_SYNC;
        }
    }

    /**
     * Nametag data as JSON through the large-JSON helpers; null is sent as "".
     */
    public record EntityNametagSyncPayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, EntityNametagSyncPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> writeLargeJson(buf, payload.json()),
                buf -> new EntityNametagSyncPayload(readLargeJson(buf))
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ENTITY_NAMETAG_SYNC;
        }
    }

    /**
     * Summary of one marketplace listing. Unlike MarketplacePostPayload, price here is a double,
     * so it arrives as a number.
     */
    public record MarketplaceSpotlightToastPayload(
            int id,
            String title,
            String sellerName,
            double price,
            String paymentMethod,
            String categoryName
    ) implements CustomPacketPayload {
        /**
         * Six fields are encoded in component order. The id is a VarInt, the price is an 8-byte
         * double, and the four strings use the default limit.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MarketplaceSpotlightToastPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                MarketplaceSpotlightToastPayload::id,
                ByteBufCodecs.STRING_UTF8,
                MarketplaceSpotlightToastPayload::title,
                ByteBufCodecs.STRING_UTF8,
                MarketplaceSpotlightToastPayload::sellerName,
                ByteBufCodecs.DOUBLE,
                MarketplaceSpotlightToastPayload::price,
                ByteBufCodecs.STRING_UTF8,
                MarketplaceSpotlightToastPayload::paymentMethod,
                ByteBufCodecs.STRING_UTF8,
                MarketplaceSpotlightToastPayload::categoryName,
                MarketplaceSpotlightToastPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MARKETPLACE_SPOTLIGHT_TOAST;
        }
    }

    /**
     * Names the caster and gives a duration in milliseconds.
     */
    public record MonarchDomainCinematicPayload(String casterName, int durationMs) implements CustomPacketPayload {
        /**
         * The duration is a VarInt: one second (1000 ms) takes two bytes, while a negative value
         * would take five. No range is enforced.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MonarchDomainCinematicPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                MonarchDomainCinematicPayload::casterName,
                ByteBufCodecs.VAR_INT,
                MonarchDomainCinematicPayload::durationMs,
                MonarchDomainCinematicPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return MONARCH_DOMAIN_CINEMATIC;
        }
    }
}
