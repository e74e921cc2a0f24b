/*
 * Runs the phone apps through one shared client session seeded with SITE, in a fixed order where
 * each test starts from what earlier ones left behind: coins, stock, deliveries, listings and
 * messages. Most steps drive the screens by label through widget, click and type, and await ticks
 * until the expected text appears. send pushes payloads straight to the server to reach refusals
 * the screens do not offer. Results are checked both in the printed client output and in the live
 * site state read through site and get.
 */
package br.com.torsania.trupemod.client;

import static org.junit.jupiter.api.Assertions.*;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.marketplace.MarketplaceSpotlightService;
import br.com.torsania.trupemod.network.TrupePayloads.*;
import com.google.gson.JsonObject;
import host.Launcher;
import host.Sessions;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Issue 4's runs in one client session, in order (the mailbox claims what the shop sold), then the dispatch rules. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PhoneAppsTest {
    /**
     * Later assertions read this data by index: user 0 is Steve with 120 coins and user 1 is Beto
     * with 5, product 0 costs 50 with stock 2, product 1 costs 500, and listing 0 is Beto's sword
     * at 30.
     */
    private static final String SITE = """
            {"users":[{"id":1,"name":"Steve","coins":120},{"id":2,"name":"Beto","coins":5}],
             "products":[{"id":1,"title":"Diamante","price":50,"stock":2,"itemId":"minecraft:diamond","amount":1},
              {"id":2,"title":"Kit Lendario","price":500,"stock":-1,"itemId":"minecraft:iron_sword","amount":1}],
             "listings":[{"id":1,"sellerId":2,"title":"Espada do Beto","price":30,"itemId":"minecraft:iron_sword","amount":1,"status":"ativo"}],
             "wiki":[{"slug":"classes","title":"Classes","summary":"As classes","body":"Escolha.","topics":[{"slug":"mago","title":"Mago","body":"Usa mana."}]},
              {"slug":"economia","title":"Economia","summary":"Moedas e loja","body":"Vote.","topics":[{"slug":"loja","title":"Loja","body":"Compre."}]}],
             "phoneDefaults":{"wallpaper":"aurora","accentColor":"#55ffaa"},"wallpapers":{"aurora":["#112244","#55ffaa"]}}""";
    /**
     * Static, so the one directory backs the whole ordered session rather than a single test.
     */
    @TempDir
    static Path dir;
    static Launcher s;
    /** What was printed since the last await. */
    static final StringBuilder log = new StringBuilder();

    @BeforeAll
    static void start() throws Exception {
        s = Sessions.open(dir, "client", SITE);
        // Every later test acts as this player, who is users index 0 in SITE.
        s.run("join Steve");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    /**
     * Commands meant for await go through here so their output lands in log; widget and refused
     * call s.run directly, so their screen dumps never reach log.
     */
    static String run(String line) {
        String out = s.run(line);
        log.append(out);
        return out;
    }

    /** Lets ticks pass until the output since the last await (screens included) shows text; returns that output. */
    static String await(String text) {
        // The i == 0 clause forces one round of two ticks and a screen dump even when the text is
        // already logged; after that the loop stops on a match or after 40 rounds, 80 ticks at
        // most.
        for (int i = 0; i == 0 || i < 40 && !log.toString().contains(text); i++) {
            run("tick 2");
            run("screen");
        }
        String out = log.toString();
        // The log is emptied before the assertion, so the next await only sees output printed
        // after this one.
        log.setLength(0);
        assertTrue(out.contains(text), text + " not in: " + out);
        return out;
    }

    /** A red status line (the site logs its text too), not on the action bar; then the screen. */
    static String refused() {
        // Waits for a quoted text followed by the red colour code, and asserts that the same
        // output holds no action bar line, so the refusal went to a status line.
        assertFalse(await("\" #FF6060").contains("[cliente actionbar]"));
        return s.run("screen");
    }

    /** The number `screen` gives the nth widget whose label starts with label. */
    static String widget(String label, int nth) {
        // Matches screen lines shaped like "[n] kind (...) label"; the label is quoted literally
        // and may be followed by more text, so it is a prefix match, and group 1 is the widget
        // number.
        Matcher m = Pattern.compile("\\[(\\d+)] \\S+ \\([^)]*\\) " + Pattern.quote(label)).matcher(s.run("screen"));
        // find runs nth times, so nth counts from 1: click("Comprar", 2) uses the second matching
        // button, and fewer matches than nth fails the test.
        for (int i = 0; i < nth; i++) {
            assertTrue(m.find(), label);
        }
        return m.group(1);
    }

    static void click(String label, int nth) {
        run("click " + widget(label, nth));
    }

    static void click(String label) {
        click(label, 1);
    }

    static void type(String label, String text) {
        run("type " + widget(label, 1) + " " + text);
    }

    /** Escape until no screen is open, then the phone key. */
    static void phone() {
        // Escapes at most five times, stopping once screen reports (none), so the phone key opens
        // the phone from the world rather than over another screen.
        for (int i = 0; i < 5 && !run("screen").contains("(none)"); i++) {
            run("key esc");
        }
        run("key phone");
    }

    static void send(CustomPacketPayload payload) {
        // Goes around the screens, so only the server's own checks answer the payload.
        ClientPacketDistributor.sendToServer(payload);
    }

    static JsonObject site(String list, int index) {
        // Reads the site's current state, not SITE, so values reflect every earlier test's
        // changes.
        return s.site().snapshot().getAsJsonArray(list).get(index).getAsJsonObject();
    }

    static String get(String list, int index, String key) {
        // getAsString returns numbers in their JSON form, which is why coins compare as "70.0" and
        // stock as "1".
        return site(list, index).get(key).getAsString();
    }

    @Test
    @Order(1)
    void phoneOpensWithTheSiteSettingsAndWallpaper() {
        phone();
        String out = await("\"Trupe\" #55FFAA");
        assertTrue(out.contains("Celular (TrupePhoneScreen)") && out.contains("phone/settings -> 200"), out);
        assertTrue(out.contains("#15304A"), "wallpaper");
    }

    @Test
    @Order(2)
    void shopBuysOneAndShowsTheRefusalOfTooFewCoins() {
        click("Loja");
        assertTrue(await("Kit Lendario").contains("Diamante"));
        // The first Comprar is Diamante at 50: Steve drops from 120 to 70 and its stock from 2 to
        // 1.
        click("Comprar", 1);
        String out = await("Compra concluida");
        assertTrue(out.contains("Moedas: 70,00") && out.contains("estoque 1"), out);
        // The second Comprar is Kit Lendario at 500, more than the 70 left, so it is refused and
        // neither coins nor stock change on screen or on the site.
        click("Comprar", 2);
        out = refused();
        assertTrue(out.contains("Moedas insuficientes: custa 500,") && out.contains("Moedas: 70,00") && out.contains("estoque 1"), out);
        assertEquals("70.0", get("users", 0, "coins"));
        assertEquals("1", get("products", 0, "stock"));
    }

    @Test
    @Order(3)
    void mailboxGivesTheBoughtItemOnceAndRefusesItAgain() {
        click("Início");
        click("Mochila");
        await("Diamante x1 · Loja");
        click("Resgatar");
        assertTrue(await("Item resgatado!").contains("Nenhum item esperando na mochila."));
        // The purchase above created deliveries index 0; claiming it from the screen sets claimed
        // to true, and resending its id must be refused while the inventory still holds only one
        // diamond.
        assertEquals("true", get("deliveries", 0, "claimed"));
        send(new MailboxClaimPayload(get("deliveries", 0, "id")));
        assertTrue(refused().contains("\"Entrega ja resgatada.\""));
        assertTrue(run("inv Steve").contains("0* 1x minecraft:diamond"));
    }

    @Test
    @Order(4)
    void marketPublishesTheHeldItemRefusesAnEmptyTitleCancelsAndBuysOnce() {
        click("Início");
        click("Mercado");
        // Opening the market takes the held diamond claimed in the previous test, so it leaves the
        // inventory before anything is published.
        assertTrue(await("Anunciar no Mercado (TrupeAddMarketScreen)").contains("Item: 1x Diamond"));
        assertFalse(run("inv Steve").contains("diamond"));
        // The price uses a comma decimal and later shows as 12,50 in the spotlight toast.
        type("Preço", "12,5");
        click("Publicar");
        assertTrue(refused().contains("\"Informe um titulo para o anuncio.\""));
        assertEquals(1, s.site().snapshot().getAsJsonArray("listings").size());
        type("Título", "Diamante bruto");
        click("Publicar");
        await("Anuncio publicado: Diamante bruto");
        // The new listing is index 1, active and owned by seller 1, which is Steve.
        assertEquals("Diamante bruto ativo 1", get("listings", 1, "title") + " " + get("listings", 1, "status") + " "
                + get("listings", 1, "sellerId"));

        run("give Steve minecraft:iron_ingot 3");
        phone();
        click("Mercado");
        // The ingots are taken the same way while the diamond listing counts as the one active
        // listing; cancelling hands them straight back to the inventory.
        assertTrue(await("Item: 3x Iron Ingot").contains("Anúncios ativos: 1"));
        assertFalse(run("inv Steve").contains("iron_ingot"));
        click("Cancelar");
        await("O item voltou para o seu inventario.");
        assertTrue(run("inv Steve").contains("3x minecraft:iron_ingot"));

        phone();
        click("Loja");
        await("Kit Lendario");
        click(">");
        // The > button moves to the listings, where Steve's own listing is marked (seu).
        assertTrue(await("Diamante bruto (seu)").contains("Espada do Beto"));
        click("Comprar");
        await("[cliente actionbar] Compra concluida: Espada do Beto");
        // Buying Beto's sword at 30 moves Steve from 70 to 40 and Beto from 5 to 35, and marks
        // listing 0 as sold; the repeat is refused and coins stay at 40.
        assertEquals("vendido 40.0 35.0", get("listings", 0, "status") + " " + get("users", 0, "coins") + " " + get("users", 1, "coins"));
        click("Comprar");
        await("[cliente actionbar] Este anuncio nao esta mais disponivel.");
        assertEquals("40.0", get("users", 0, "coins"));
        // Post, cancel, claim: the sword keeps its damage and repair cost.
        run("select Steve 1");
        // With damage 40 on the 250-durability sword, the round trip must end showing 210/250.
        run("give Steve minecraft:iron_sword[damage=40,repair_cost=45]");
        send(new PhoneAppRequestPayload("market"));
        await("1x Iron Sword");
        send(new MarketplacePostPayload("Espada", "", "9", "", ""));
        await("Anuncio publicado");
        send(new MarketplaceCancelPayload());
        await("Anuncio cancelado");
        // Index 2 comes after the shop diamond and Beto's sword; claiming it is what brings the
        // cancelled sword back, as the inventory check then shows.
        send(new MailboxClaimPayload(get("deliveries", 2, "id")));
        run("wait 1");
        // The kept repair cost of 45 makes the anvil quote 45 plus one for the ingot, 46.
        assertTrue(run("inv Steve").contains("durability 210/250") && run("anvil Steve minecraft:iron_ingot").contains("cost 46"));
    }

    @Test
    @Order(5)
    void spotlightShowsTheFeaturedListingAsAToast() throws Exception {
        MarketplaceSpotlightService service = TrupeMod.getMarketplaceSpotlightService();
        Field ticks = MarketplaceSpotlightService.class.getDeclaredField("ticks");
        Field period = MarketplaceSpotlightService.class.getDeclaredField("PERIOD_TICKS");
        ticks.setAccessible(true);
        period.setAccessible(true);
        // Setting ticks to one below the period makes the next server tick reach the period and
        // fire the spotlight.
        int last = period.getInt(null) - 1;
        // The write runs on the server thread, which is the thread that also advances the counter.
        s.server().execute(() -> assertDoesNotThrow(() -> ticks.setInt(service, last)));
        // Steve's diamond at 12,50 is the only listing still active after the sale and the cancel,
        // so it is the one featured.
        await("[cliente toast] Destaque do Mercado: Diamante bruto | 12,50 moedas · Steve");
    }

    @Test
    @Order(6)
    void profileOpensAChatAndSendsAText() {
        phone();
        click("Perfil");
        assertTrue(await("Jogadores").contains("Steve — 40,00 moedas"));
        click("Conversar");
        await("Conversa com Beto");
        type("Mensagem", "Oi Beto");
        click("Enviar");
        assertTrue(await("Você: Oi Beto").contains("Mensagem enviada."));
        // The message is stored from user id 1 to user id 2 with the typed text.
        assertEquals("1 2 Oi Beto", get("messages", 0, "from") + " " + get("messages", 0, "to") + " " + get("messages", 0, "text"));
    }

    @Test
    @Order(7)
    void wikiGoesFromCatalogToDetailToTopicAndShowsTheSiteErrorForAnUnknownPage() {
        phone();
        click("Wiki");
        assertTrue(await("Economia (1 tópicos)").contains("Classes (1 tópicos)"));
        // The second Abrir is Economia, the second wiki page in SITE.
        click("Abrir", 2);
        assertTrue(await("Moedas e loja").contains("Vote."));
        click("Ler");
        assertTrue(await("Economia › Loja").contains("Compre."));
        send(new WikiActionPayload("detail", "nada", ""));
        String out = refused();
        assertTrue(out.contains("TrupePhoneScreen") && out.contains("\"Pagina da wiki nao encontrada:"), out);
    }

    @Test
    @Order(8)
    void theStandaloneScreensTakeTheSameDataOutsideThePhone() {
        phone();
        run("key esc");
        // Each row gives the app name, text that earlier tests' data must produce, and the
        // expected screen class; the mailbox shows Beto's bought sword and the profile shows the
        // message sent to Beto.
        String[][] apps = {{"shop", "Kit Lendario", "Loja (TrupeShopScreen)"}, {"mailbox", "Espada do Beto x1 · Mercado",
                "Mochila (TrupeMailboxScreen)"}, {"profile", "Beto: Oi Beto", "Perfil (TrupeProfileScreen)"}};
        for (String[] app : apps) {
            send(new PhoneAppRequestPayload(app[0]));
            assertTrue(await(app[1]).contains(app[2]));
            run("key esc");
        }
        send(new PhoneAppRequestPayload("wiki"));
        assertTrue(await("Wiki (TrupeWikiScreen)").contains("Economia (1 tópicos)"));
        // Here the first Abrir is Classes; escaping from its topic screen goes back to the detail
        // screen, not to the world.
        click("Abrir", 1);
        assertTrue(await("Wiki (TrupeWikiDetailScreen)").contains("As classes"));
        click("Ler");
        assertTrue(await("Wiki (TrupeWikiTopicScreen)").contains("Classes › Mago"));
        run("key esc");
        assertTrue(await("Wiki (TrupeWikiDetailScreen)").contains("Escolha."));
    }

    @Test
    @Order(9)
    void resultsGoToThePhoneFirstThenTheAppScreenElseTheActionBar() {
        // No screen: failures go to the action bar, but the mailbox's are dropped.
        phone();
        run("key esc");
        // Product id 99 does not exist in SITE.
        send(new ShopBuyPayload(99, 1));
        assertTrue(await("[cliente actionbar] Produto nao encontrado.").contains("(none)"));
        send(new WikiActionPayload("topic", "classes", "nada"));
        await("[cliente actionbar] Topico nao encontrado: nada");
        send(new MailboxClaimPayload("99"));
        assertFalse(run("wait 1").contains("actionbar"));
        send(new PhoneAppRequestPayload("banco"));
        await("[cliente actionbar] Aplicativo desconhecido: banco");
        // A refusal with blank bodies keeps the hub shown and puts the text on the app's status line.
        phone();
        click("Perfil");
        await("Jogadores");
        // chat_send to user 2 with empty text.
        send(new ProfileActionPayload("chat_send", 2, "", false));
        String out = refused();
        assertTrue(out.contains("\"Mensagem vazia.\"") && out.contains("Steve — 40,00 moedas"), out);
        // Site down: a failed open shows on the phone's home, else on the action bar.
        s.site().stop();
        click("Início");
        click("Loja");
        assertTrue(await("Site indisponivel no momento.").contains("Desligar"));
        run("key esc");
        send(new PhoneAppRequestPayload("wiki"));
        await("[cliente actionbar] Site indisponivel no momento.");
    }
}
