package br.com.torsania.trupemod.marketplace;

import static br.com.torsania.trupemod.api.SiteJson.list;
import static br.com.torsania.trupemod.api.SiteJson.text;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** What the add-market screen shows: the held item, the player's coins and the accepted payment methods. */
public final class AddMarketCatalog {

    public record PaymentMethod(String id, String name) {}

    /** itemName is added by the server (the stack's display name); it falls back to the item id. */
    public record Data(String itemId, String itemName, int amount, double coins, int activeListings,
            List<PaymentMethod> paymentMethods) {
        public Data {
            itemId = text(itemId);
            itemName = itemName == null || itemName.isBlank() ? itemId : itemName;
            paymentMethods = list(paymentMethods);
        }
    }

    private AddMarketCatalog() {
    }

    public static Data parse(String json) {
        return SiteJson.parse(json, Data.class);
    }
}
