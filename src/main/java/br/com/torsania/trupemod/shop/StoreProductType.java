package br.com.torsania.trupemod.shop;

/** Product types the site's store accepts, by the id it expects. */
public enum StoreProductType {
    ITEM("item", "Item in-game"),
    DOADOR("doador", "Doador (VIP)");

    private final String id;
    private final String displayName;

    StoreProductType(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }
}
