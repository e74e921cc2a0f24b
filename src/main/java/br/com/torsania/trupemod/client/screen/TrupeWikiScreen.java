/*
 * Lists the wiki pages from a CatalogData snapshot, each with its topic count and optional
 * summary. An "Abrir" button asks the server for that page's detail by slug. The catalog is
 * exposed through catalogData.
 */
package br.com.torsania.trupemod.client.screen;

import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.wiki.WikiCatalog;

import java.util.List;

/** The wiki app: the site's pages, each opening its detail (WikiAction "detail"). */
public class TrupeWikiScreen extends TrupeAppScreen {
    private final WikiCatalog.CatalogData catalog;

    public TrupeWikiScreen(WikiCatalog.CatalogData catalog, String status) {
        super("Wiki", status);
        this.catalog = catalog;
    }

    public WikiCatalog.CatalogData catalogData() {
        return catalog;
    }

    @Override
    protected void rows(List<Row> out) {
        if (catalog.pages().isEmpty()) {
            out.add(text("Nenhuma página na wiki.", GREY));
        }
        for (WikiCatalog.PageSummary p : catalog.pages()) {
            out.add(row(p.title() + " (" + p.topicCount() + " tópicos)",
                    act("Abrir", () -> send(new TrupePayloads.WikiActionPayload("detail", p.slug(), "")))));
            // A blank summary adds no line, so each page takes one or two rows.
            if (!p.summary().isBlank()) {
                out.add(text("  " + p.summary(), GREY));
            }
        }
    }
}
