package br.com.torsania.trupemod.client.screen;

import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.wiki.WikiCatalog;

import java.util.List;

/** One topic of a wiki page; back returns to its page. */
public class TrupeWikiTopicScreen extends TrupeAppScreen {
    private final WikiCatalog.CatalogData catalog;
    private final WikiCatalog.DetailData detail;
    private final WikiCatalog.TopicData topic;

    public TrupeWikiTopicScreen(WikiCatalog.CatalogData catalog, WikiCatalog.DetailData detail,
            WikiCatalog.TopicData topic, String status) {
        super("Wiki", status);
        this.catalog = catalog;
        this.detail = detail;
        this.topic = topic;
    }

    @Override
    protected void rows(List<Row> out) {
        out.add(text(topic.wikiTitle() + " › " + topic.title(), GOLD));
        wrap(out, topic.body(), WHITE);
    }

    /** Without the parent page (opened from elsewhere) the server is asked for it. */
    @Override
    public void onClose() {
        if (detail.slug().isBlank()) {
            send(new TrupePayloads.WikiActionPayload("detail", topic.wikiSlug(), ""));
        } else {
            open(new TrupeWikiDetailScreen(catalog, detail, null));
        }
    }
}
