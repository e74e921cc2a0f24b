package br.com.torsania.trupemod.marketplace;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** What the add-market screen shows: the held item, the player's coins and the accepted payment methods. */
public final class AddMarketCatalog {

    public record PaymentMethod(String id, String name) {}

    /** itemName (added by the server) falls back to the item id. */
    public record Data(String itemId, String itemName, int amount, double coins, int activeListings,
            List<PaymentMethod> paymentMethods) {
        public Data {
            itemName = itemName == null || itemName.isBlank() ? itemId : itemName;
        }
    }

    private AddMarketCatalog() {
    }

    public static Data parse(String json) {
        return SiteJson.parseFilled(json, Data.class);
    }
}
