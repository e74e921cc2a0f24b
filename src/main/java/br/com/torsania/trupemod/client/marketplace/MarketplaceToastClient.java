/*
 * Turns a spotlight payload into a vanilla system toast: the listing title, then price, payment
 * method, seller and an optional category.
 */
package br.com.torsania.trupemod.client.marketplace;

import br.com.torsania.trupemod.client.economy.EconomyClientCache;
import br.com.torsania.trupemod.network.TrupePayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

/** Shows the marketplace's featured listing as a toast. */
public final class MarketplaceToastClient {
    /**
     * One id shared by every spotlight toast this class adds.
     */
    private static final SystemToast.SystemToastId SPOTLIGHT = new SystemToast.SystemToastId();

    private MarketplaceToastClient() {
    }

    public static void show(TrupePayloads.MarketplaceSpotlightToastPayload payload) {
        // A blank category adds nothing, so no dangling separator is shown.
        String category = payload.categoryName().isBlank() ? "" : " · " + payload.categoryName();
        SystemToast.add(Minecraft.getInstance().getToastManager(), SPOTLIGHT,
                Component.literal("Destaque do Mercado: " + payload.title()),
                Component.literal(EconomyClientCache.format(payload.price()) + " " + payload.paymentMethod()
                        + " · " + payload.sellerName() + category));
    }
}
