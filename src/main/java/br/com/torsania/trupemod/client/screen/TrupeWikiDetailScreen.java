/*
 * Renders one wiki page from a DetailData snapshot, with a "Ler" button per topic. Each button
 * asks the server for that topic by page slug and topic slug. Closing returns to the page list
 * held in catalog instead of leaving the app. The two getters expose which catalog and page this
 * screen shows.
 */
package br.com.torsania.trupemod.client.screen;

import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.wiki.WikiCatalog;

import java.util.List;

/** One wiki page: summary, body and its topics (WikiAction "topic"); back returns to the page list. */
public class TrupeWikiDetailScreen extends TrupeAppScreen {
    private final WikiCatalog.CatalogData catalog;
    private final WikiCatalog.DetailData detail;

    public TrupeWikiDetailScreen(WikiCatalog.CatalogData catalog, WikiCatalog.DetailData detail, String status) {
        super("Wiki", status);
        this.catalog = catalog;
        this.detail = detail;
    }

    public WikiCatalog.CatalogData catalogData() {
        return catalog;
    }

    public WikiCatalog.DetailData detailData() {
        return detail;
    }

    @Override
    protected void rows(List<Row> out) {
        out.add(text(detail.title(), GOLD));
        wrap(out, detail.summary(), GREY);
        wrap(out, detail.body(), WHITE);
        if (!detail.topics().isEmpty()) {
            out.add(text("Tópicos", GOLD));
        }
        for (WikiCatalog.TopicSummary t : detail.topics()) {
            out.add(row(t.title(), act("Ler", () -> send(new TrupePayloads.WikiActionPayload("topic", detail.slug(), t.slug())))));
        }
    }

    /** Without a page list (opened from elsewhere) the server is asked for it. */
    @Override
    public void onClose() {
        // An empty page list is treated as never loaded, so the list is requested from the server.
        // Otherwise it is reopened locally with no status message.
        if (catalog.pages().isEmpty()) {
            send(new TrupePayloads.WikiActionPayload("catalog", "", ""));
        } else {
            open(new TrupeWikiScreen(catalog, null));
        }
    }
}
