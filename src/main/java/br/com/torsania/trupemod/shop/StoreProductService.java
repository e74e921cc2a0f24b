/*
 * Creates a store product from the item a player holds in the main hand. Token, held item, price
 * and stock are checked on the calling thread, and each rejection is reported on the action bar.
 * Every value the request needs is captured first, then the create call runs on a virtual thread
 * and server.execute brings the result back to the server thread for messaging. When creation
 * succeeds and returns a positive product id, it hands off to StoreProductIconService to capture
 * an icon.
 */
package br.com.torsania.trupemod.shop;

import br.com.torsania.trupemod.TrupeConfig;
import br.com.torsania.trupemod.TrupeNotify;
import br.com.torsania.trupemod.TrupeServerMode;
import br.com.torsania.trupemod.api.TrupeApiClient;
import br.com.torsania.trupemod.marketplace.ItemStackSerialization;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class StoreProductService {

    private StoreProductService() {
    }

    /**
     * A null player or type returns with no message. Stock is accepted from -1 upward, and -1 is
     * the only accepted value shown as unlimited.
     */
    public static void addProductFromHand(
            ServerPlayer player,
            double price,
            int stock,
            StoreProductType type,
            String categoryRaw
    ) {
        if (player == null || type == null) {
            return;
        }
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            TrupeNotify.actionBar(player, "Mod nao configurado: apiToken ausente.");
            return;
        }

        ItemStack hand = player.getMainHandItem();
        if (hand.isEmpty()) {
            TrupeNotify.actionBar(player, "Segure o item na mao principal.");
            return;
        }

        String itemId = ItemStackSerialization.baseItemId(hand);
        if (itemId.isBlank()) {
            TrupeNotify.actionBar(player, "Item invalido.");
            return;
        }
        if (price <= 0) {
            TrupeNotify.actionBar(player, "Informe um valor maior que zero.");
            return;
        }
        if (stock < -1) {
            TrupeNotify.actionBar(player, "Estoque invalido. Use -1 para ilimitado.");
            return;
        }

        // The hover name can be a custom display name; when it is blank the item id is used as the
        // title.
        String title = hand.getHoverName().getString().trim();
        if (title.isBlank()) {
            title = itemId;
        }
        String description = "Entrega in-game: " + title;
        String staffName = player.getGameProfile().name();
        // Null here means the product is created without a category.
        String categorySlug = normalizeCategory(categoryRaw);

        TrupeNotify.actionBar(player, "Adicionando produto na loja...");
        MinecraftServer server = TrupeServerMode.serverOf(player);
        // Copy of title that the lambda can capture, because title is reassigned above.
        String finalTitle = title;
        // The count is read now, so changes to the hand during the request do not affect the
        // amount sent.
        int amount = hand.getCount();

        Thread.startVirtualThread(() -> {
            TrupeApiClient.StoreProductCreateResult result = TrupeApiClient.forServer(server, token).createStoreProduct(
                    player.getUUID(),
                    staffName,
                    finalTitle,
                    description,
                    price,
                    stock,
                    type.id(),
                    categorySlug,
                    itemId,
                    amount
            );
            // Player messages and the icon request are sent from the server thread rather than
            // from the virtual thread.
            server.execute(() -> {
                if (result.ok()) {
                    String stockLabel = stock < 0 ? "estoque ilimitado" : "estoque " + stock;
                    String message = "Produto criado na loja: " + finalTitle + " (R$ " + formatPrice(price) + ", " + stockLabel + ")";
                    TrupeNotify.actionBar(player, message);
                    player.sendSystemMessage(Component.literal("[Trupe] " + message));
                    // productId is boxed, so it is checked for null before its value; a missing or
                    // non-positive id skips icon capture.
                    if (result.productId() != null && result.productId() > 0) {
                        StoreProductIconService.requestIconCapture(player, result.productId(), itemId, amount);
                    }
                    return;
                }
                // Falls back to a generic message when the API gives no error text.
                String error = result.error() != null ? result.error() : "Erro ao criar produto.";
                TrupeNotify.actionBar(player, error);
                player.sendSystemMessage(Component.literal("[Trupe] " + error));
            });
        });
    }

    /**
     * After trimming and lowercasing, the aliases none, nenhuma, - and sem mean no category
     * (null). Other input is returned trimmed with its original casing, e.g. "  Armas " becomes
     * "Armas".
     */
    private static String normalizeCategory(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String value = raw.trim().toLowerCase();
        if (value.equals("none") || value.equals("nenhuma") || value.equals("-") || value.equals("sem")) {
            return null;
        }
        return raw.trim();
    }

    private static String formatPrice(double price) {
        // Whole prices print without decimals (10.0 becomes "10"), others with two decimals and a
        // dot separator from Locale.US (10.5 becomes "10.50").
        if (Math.rint(price) == price) {
            return String.valueOf((long) price);
        }
        return String.format(Locale.US, "%.2f", price);
    }
}
