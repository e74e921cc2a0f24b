/*
 * Typed views of the site's wiki JSON: a page list, one page with its topic list, and one topic,
 * each built from a JSON string by SiteJson.parseFilled. The empty factories give blank strings
 * and no pages or topics.
 */
package br.com.torsania.trupemod.wiki;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** The site's wiki: the page list, one page with its topics, and one topic. */
public final class WikiCatalog {

    /**
     * topicCount is the page's topic count as the list reports it, without the topics themselves.
     */
    public record PageSummary(String slug, String title, String summary, int topicCount) {}

    public record CatalogData(List<PageSummary> pages) {
        public static CatalogData empty() {
            return new CatalogData(List.of());
        }
    }

    public record TopicSummary(String slug, String title) {}

    public record DetailData(String slug, String title, String summary, String body, List<TopicSummary> topics) {
        public static DetailData empty() {
            return new DetailData("", "", "", "", List.of());
        }
    }

    /**
     * A topic also carries the slug and title of the wiki page it belongs to.
     */
    public record TopicData(String wikiSlug, String wikiTitle, String slug, String title, String body) {}

    public static CatalogData parseCatalog(String json) {
        return SiteJson.parseFilled(json, CatalogData.class);
    }

    public static DetailData parseDetail(String json) {
        return SiteJson.parseFilled(json, DetailData.class);
    }

    public static TopicData parseTopic(String json) {
        return SiteJson.parseFilled(json, TopicData.class);
    }
}
