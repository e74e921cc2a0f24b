package br.com.torsania.trupemod.wiki;

import static br.com.torsania.trupemod.api.SiteJson.list;
import static br.com.torsania.trupemod.api.SiteJson.text;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** The site's wiki: the page list, one page with its topics, and one topic. */
public final class WikiCatalog {

    public record PageSummary(String slug, String title, String summary, int topicCount) {
        public PageSummary {
            slug = text(slug);
            title = text(title);
            summary = text(summary);
        }
    }

    public record CatalogData(List<PageSummary> pages) {
        public CatalogData {
            pages = list(pages);
        }

        public static CatalogData empty() {
            return new CatalogData(List.of());
        }
    }

    public record TopicSummary(String slug, String title) {
        public TopicSummary {
            slug = text(slug);
            title = text(title);
        }
    }

    public record DetailData(String slug, String title, String summary, String body, List<TopicSummary> topics) {
        public DetailData {
            slug = text(slug);
            title = text(title);
            summary = text(summary);
            body = text(body);
            topics = list(topics);
        }

        public static DetailData empty() {
            return new DetailData("", "", "", "", List.of());
        }
    }

    public record TopicData(String wikiSlug, String wikiTitle, String slug, String title, String body) {
        public TopicData {
            wikiSlug = text(wikiSlug);
            wikiTitle = text(wikiTitle);
            slug = text(slug);
            title = text(title);
            body = text(body);
        }
    }

    private WikiCatalog() {
    }

    public static CatalogData parseCatalog(String json) {
        return SiteJson.parse(json, CatalogData.class);
    }

    public static DetailData parseDetail(String json) {
        return SiteJson.parse(json, DetailData.class);
    }

    public static TopicData parseTopic(String json) {
        return SiteJson.parse(json, TopicData.class);
    }
}
