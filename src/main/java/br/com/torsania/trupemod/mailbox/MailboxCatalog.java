package br.com.torsania.trupemod.mailbox;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** The player's unclaimed deliveries (store purchases, marketplace items) as the site sends them. */
public final class MailboxCatalog {

    /** source: "loja", "marketplace" or "marketplace-cancelado". */
    public record Delivery(String id, String title, String itemId, int amount, String source, long createdAt) {}

    public record Data(List<Delivery> deliveries) {}

    public static Data parse(String json) {
        return SiteJson.parseFilled(json, Data.class);
    }
}
