/*
 * Tests the staff command "/loja adicionar" on an integrated server with its client. It checks tab
 * completion of product kinds and site categories, refusal messages, and creating the product.
 * After creation the client captures an icon and uploads it to the site. Each test reads the site
 * snapshot before closing the session, then checks the stored product fields and categories. The
 * last test checks that category suggestions are cached across sessions in the same process.
 */
package br.com.torsania.trupemod.shop;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import host.Launcher;
import host.Sessions;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The staff command /loja adicionar on an integrated server with its client (icon capture). */
class StoreProductServiceTest {
    /**
     * The site token plus two categories that the command suggests and maps to slugs.
     */
    static final String SITE = """
            {"token":"segredo","categories":[{"slug":"blocos","name":"Blocos"},{"slug":"ferramentas","name":"Ferramentas"}]}""";
    /**
     * Prefix that completes the category argument after price, stock and kind.
     */
    private static final String TAB = "tab Ana /loja adicionar 9.5 -1 item ";
    @TempDir
    Path dir;

    @Test
    void opTurnsHeldStackIntoProductAndClientUploadsIcon() throws Exception {
        Launcher s = Sessions.open(dir, "client", SITE);
        s.run("join Ana op");
        s.run("join Caio");
        // The kind is completed first. Categories are asked for before and after a one-second
        // wait, and all outputs are joined so the suggestions can arrive in either request.
        String tab = s.run("tab Ana /loja adicionar 9.5 -1 ") + s.run(TAB) + s.run("wait 1") + s.run(TAB);
        for (String sug : new String[] {"item — Item in-game", "doador — Doador (VIP)", "blocos — Blocos", "ferramentas — Ferramentas"}) {
            assertTrue(tab.contains("[tab Ana] " + sug), tab);
        }
        assertTrue(s.run("Ana /loja adicionar 9.5 -1 item blocos").contains("[actionbar Ana] Segure o item na mao principal."));
        s.run("give Ana minecraft:diamond 16");
        // The diamonds were given just before, so this call gets past the held-item check to the
        // price check.
        assertTrue(s.run("Ana /loja adicionar 0 -1 item blocos").contains("[actionbar Ana] Informe um valor maior que zero."));
        // Only -1 is accepted as unlimited stock.
        assertTrue(s.run("Ana /loja adicionar 9.5 -2 item blocos").contains("[actionbar Ana] Estoque invalido. Use -1 para ilimitado."));
        assertTrue(s.run("Caio /loja adicionar 9.5 -1 item blocos").contains("[chat Caio] Unknown command"));
        // "wait 2" lets the product reach the site and the client capture and upload its icon.
        String out = s.run("Ana /loja adicionar 9.5 -1 item blocos") + s.run("wait 2");
        // Snapshot is taken before close, while the site is still running.
        JsonObject site = s.site().snapshot();
        s.close();
        assertTrue(out.contains("[chat Ana] [Trupe] Produto criado na loja: Diamond (R$ 9.50, estoque ilimitado)")
                && out.contains("[cliente tela] Capturando icone do produto (TrupeItemIconCaptureScreen)"), out);
        assertEquals(1, site.getAsJsonArray("products").size());
        JsonObject p = site.getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals(List.of("\"Diamond\"", "9.5", "-1", "\"minecraft:diamond\"", "16", "\"blocos\""),
                Stream.of("title", "price", "stock", "itemId", "amount", "category").map(k -> p.get(k).toString()).toList());
        // The icon is stored under the product id and must start with that prefix.
        assertTrue(site.getAsJsonObject("icons").get(p.get("id").getAsString()).getAsString().startsWith("iVBORw0KGgo"));
    }

    @Test
    void categoryAliasesMeanNoneAndPricesPrintPlainOrWithCents() throws Exception {
        Launcher s = Sessions.open(dir, "client", SITE);
        s.run("join Ana op");
        s.run("give Ana minecraft:diamond 16");
        StringBuilder out = new StringBuilder();
        // "none", "NENHUMA", "-", "Sem" and an empty category all mean no category, while "Blocos"
        // still resolves to the slug.
        for (String a : new String[] {"10 -1 item none", "2.25 3 item NENHUMA", "1 1 item -", "1 1 item Sem", "1 1 item", "1 1 item Blocos"}) {
            out.append(s.run("Ana /loja adicionar " + a)).append(s.run("wait 1"));
        }
        JsonObject site = s.site().snapshot();
        s.close();
        // Whole prices print without cents (10), and others keep two decimals (2.25).
        assertTrue(out.indexOf("Diamond (R$ 10, estoque ilimitado)") > 0 && out.indexOf("Diamond (R$ 2.25, estoque 3)") > 0, out.toString());
        assertEquals(List.of("", "", "", "", "", "blocos"),
                site.getAsJsonArray("products").asList().stream().map(p -> p.getAsJsonObject().get("category").getAsString()).toList());
    }

    /** Category suggestions are fetched at most once per 15 s per process, even across a server restart. */
    @Test
    void categoryRefreshWaits15Seconds() throws Exception {
        String tab = "";
        for (String site : new String[] {SITE, "{\"token\":\"segredo\",\"categories\":[{\"slug\":\"armas\",\"name\":\"Armas\"}]}"}) {
            // Each site gets its own directory, named by the site text's length, so the two
            // sessions share nothing on disk.
            Launcher s = Sessions.open(Files.createDirectories(dir.resolve("g" + site.length())), "client", site);
            s.run("join Ana op");
            tab = s.run(TAB) + s.run("wait 1") + s.run(TAB);
            s.close();
            assertTrue(tab.contains("[tab Ana] blocos — Blocos"), tab);
        }
        // The second session still suggests the first site's categories and never the new one,
        // because the refresh is still waiting out its 15 s.
        assertFalse(tab.contains("armas"), tab);
    }
}
