package br.com.torsania.trupemod.mailbox;

import static br.com.torsania.trupemod.api.SiteJson.list;
import static br.com.torsania.trupemod.api.SiteJson.text;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** The player's unclaimed deliveries (store purchases, marketplace items) as the site sends them. */
public final class MailboxCatalog {

    /** source: "loja", "marketplace" or "marketplace-cancelado". */
    public record Delivery(String id, String title, String itemId, int amount, String source, long createdAt) {
        public Delivery {
            id = text(id);
            title = text(title);
            itemId = text(itemId);
            source = text(source);
        }
    }

    public record Data(List<Delivery> deliveries) {
        public Data {
            deliveries = list(deliveries);
        }
    }

    private MailboxCatalog() {
    }

    public static Data parse(String json) {
        return SiteJson.parse(json, Data.class);
    }
}
