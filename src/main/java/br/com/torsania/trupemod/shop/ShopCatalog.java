package br.com.torsania.trupemod.shop;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** The shop as the site sends it: the player's coins, store products and active marketplace listings. */
public final class ShopCatalog {

    public record Category(String slug, String name) {}

    /** stock -1 means unlimited, 0 sold out. */
    public record Product(int id, String title, String description, double price, int stock, String type,
            String category, String itemId, int amount, boolean hasIcon) {}

    /** mine: listed by the viewing player. */
    public record Listing(int id, String title, String description, double price, String paymentMethod,
            String sellerName, String itemId, int amount, String categoryName, boolean mine) {}

    public record Data(double coins, List<Category> categories, List<Product> products, List<Listing> listings) {}

    public static Data parse(String json) {
        return SiteJson.parseFilled(json, Data.class);
    }
}
