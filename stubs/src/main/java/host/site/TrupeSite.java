// Stand-in for the community website: the HTTP endpoints TrupeApiClient calls, over state held in memory.
package host.site;

import static br.com.torsania.trupemod.api.SiteJson.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

/** Starting data: a JSON file (see the README); refusals are {ok:false, error} in Portuguese. */
public final class TrupeSite {
    /** Default token when neither the data file nor the command line gives one. */
    public static final String DEFAULT_TOKEN = "trupe-dev-token";
    /** Defaults: units per purchase, chat lines, chat text, title length, wallpaper size. */
    private static final int MAX_QUANTITY = 64, CHAT_HISTORY = 50, MAX_MESSAGE = 256, MAX_TITLE = 60, WALL_W = 90, WALL_H = 160;
    private static final Map<String, String> PRODUCT_TYPES = Map.of("item", "Item in-game", "doador", "Doador (VIP)");
    private static final Map<String, String> PAYMENT_METHODS = Map.of("moedas", "Moedas do jogo");
    private final JsonObject state;
    private final String token;
    private final HttpServer http;
    private int featuredCursor;

    private TrupeSite(int port, JsonObject state, String token) throws IOException {
        this.state = state;
        this.token = token;
        for (JsonObject u : objs(arr("users"))) {
            if (s(u, "uuid").isBlank()) {
                u.addProperty("uuid", UUID.nameUUIDFromBytes(("OfflinePlayer:" + s(u, "name")).getBytes(StandardCharsets.UTF_8)).toString());
            }
            if (idOf(u) == 0) { u.addProperty("id", nextId(arr("users"))); }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static TrupeSite start(int port, Path dataFile) throws IOException { return start(port, dataFile, null); }

    /** port 0 picks a free port; dataFile null starts empty; token null takes the data file's "token". */
    public static TrupeSite start(int port, Path dataFile, String token) throws IOException {
        JsonObject state = dataFile == null ? new JsonObject()
                : JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        String t = token != null ? token : state.has("token") ? state.get("token").getAsString() : DEFAULT_TOKEN;
        return new TrupeSite(port, state, t);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Uso: TrupeSite <porta> [arquivo-de-dados] [token]");
            System.exit(2);
        }
        TrupeSite site = start(Integer.parseInt(args[0]), args.length > 1 ? Path.of(args[1]) : null, args.length > 2 ? args[2] : null);
        System.out.println("[site] Site da comunidade (stand-in) em http://127.0.0.1:" + site.port());
    }

    public int port() { return http.getAddress().getPort(); }
    public String token() { return token; }
    public void stop() { http.stop(0); }

    public synchronized JsonObject snapshot() { return state.deepCopy(); }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), key = ex.getRequestMethod() + " " + path;
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/media/wallpapers/") && path.endsWith(".png")) {
                out = wallpaper(path.substring(18, path.length() - 4));
                type = "image/png";
            } else {
                if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    throw new Refused(401, "Token invalido.");
                }
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                synchronized (this) {
                    JsonObject res = route(key, in, ex);
                    res.addProperty("ok", true);
                    out = res.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            status = e instanceof Refused r ? r.status : 400;
            out = obj("ok", false, "error", (e instanceof Refused ? "" : "Requisicao invalida: ") + e.getMessage())
                    .toString().getBytes(StandardCharsets.UTF_8);
        }
        if (status != 200 || !key.startsWith("GET")) {
            System.out.println("[site] " + key + " -> " + status + (status != 200 ? " " + new String(out, StandardCharsets.UTF_8) : ""));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private JsonObject route(String key, JsonObject in, HttpExchange ex) {
        String mode = ex.getRequestHeaders().getFirst("X-Trupe-Server-Mode");
        return switch (key) {
            case "GET /api/mod/game-sync" -> gameSync();
            case "GET /api/mod/store/options" -> obj("categories", arr("categories"), "types", named(PRODUCT_TYPES));
            case "POST /api/mod/store/products" -> createProduct(in, mode);
            case "POST /api/mod/store/icon" -> storeIcon(in);
            case "POST /api/mod/shop" -> shop(user(in));
            case "POST /api/mod/shop/buy" -> buy(user(in), i(in, "productId"), Math.max(1, i(in, "quantity")));
            case "POST /api/mod/mailbox" -> mailbox(user(in));
            case "POST /api/mod/mailbox/claim" -> claim(user(in), s(in, "deliveryId"));
            case "POST /api/mod/marketplace/buy" -> buyListing(user(in), i(in, "listingId"));
            case "POST /api/mod/marketplace/post" -> postListing(user(in), in);
            case "POST /api/mod/marketplace/cancel" -> cancelListing(user(in), i(in, "listingId"));
            case "GET /api/mod/marketplace/featured" -> featured();
            case "POST /api/mod/marketplace/add-catalog" -> addCatalog(user(in), in);
            case "POST /api/mod/profile/hub" -> hub(user(in));
            case "POST /api/mod/profile/action" -> profileAction(user(in), in);
            case "GET /api/mod/wiki" -> wikiCatalog();
            case "POST /api/mod/wiki/detail" -> wikiDetail(s(in, "slug"));
            case "POST /api/mod/wiki/topic" -> wikiTopic(s(in, "slug"), s(in, "topic"));
            case "POST /api/mod/phone/settings" -> phone(user(in), ex.getRequestHeaders().getFirst("Host"));
            case "GET /api/mod/sync/commands" -> obj("commands", array(objs(arr("commands")).stream().filter(c -> !b(c, "done"))
                    .map(c -> obj("id", idOf(c), "command", s(c, "command"), "player", s(c, "player"))).toList()));
            case "POST /api/mod/sync/commands/done" -> commandDone(in);
            case "POST /api/mod/sync/coins" -> pushCoins(in);
            case "POST /api/mod/sync/rpg-profiles" -> pushRpg(in);
            case "POST /api/mod/moderation/login" -> login(user(in), mode);
            case "POST /api/mod/moderation/ban" -> ban(user(in), s(in, "reason").trim());
            default -> throw new Refused(404, "Endpoint desconhecido: " + key);
        };
    }

    private JsonObject gameSync() {
        JsonArray players = new JsonArray(), profiles = new JsonArray(), prices = new JsonArray();
        for (JsonObject u : objs(arr("users"))) {
            players.add(obj("uuid", s(u, "uuid"), "name", s(u, "name"), "coins", d(u, "coins"), "donor", b(u, "donor"),
                    "banReason", s(u, "banReason")));
            if (u.get("rpg") instanceof JsonObject rpg) {
                JsonObject profile = rpg.deepCopy(), who = obj("uuid", s(u, "uuid"), "name", s(u, "name"));
                who.entrySet().forEach(e -> profile.add(e.getKey(), e.getValue()));
                who.add("profile", profile);
                profiles.add(who);
            }
        }
        map("sellPrices").entrySet().forEach(e -> prices.add(obj("itemId", e.getKey(), "price", e.getValue().getAsDouble())));
        return obj("players", players, "rpgProfiles", profiles, "sellPrices", prices, "rpgConfig", map("rpgConfig"),
                "toolLevelConfig", map("toolLevelConfig"));
    }

    private JsonObject createProduct(JsonObject in, String mode) {
        String title = s(in, "title").trim(), type = s(in, "type"), cat = s(in, "category").trim(), itemId = s(in, "itemId");
        double price = d(in, "price");
        JsonObject category = category(cat);
        check(!title.isBlank(), 400, "Informe o titulo do produto.");
        check(price > 0, 400, "O preco deve ser maior que zero.");
        check(i(in, "stock") >= -1, 400, "Estoque invalido. Use -1 para ilimitado.");
        check(PRODUCT_TYPES.containsKey(type), 400, "Tipo de produto desconhecido: " + type);
        check(cat.isBlank() || category != null, 400, "Categoria desconhecida: " + cat);
        check(!itemId.isBlank() && i(in, "amount") >= 1, 400, "Item invalido.");
        int id = nextId(arr("products"));
        arr("products").add(obj("id", id, "title", title, "description", s(in, "description"), "price", price,
                "stock", i(in, "stock"), "type", type, "category", category == null ? "" : s(category, "slug"),
                "itemId", itemId, "amount", i(in, "amount"), "createdBy", s(in, "name"), "serverMode", mode));
        return obj("productId", id, "message", "Produto criado: " + title);
    }

    private JsonObject storeIcon(JsonObject in) {
        JsonObject p = byId("products", i(in, "productId"));
        check(p != null, 404, "Produto nao encontrado.");
        check(s(in, "itemId").isBlank() || s(in, "itemId").equals(s(p, "itemId")), 409, "O item nao confere com o produto.");
        byte[] png;
        try {
            png = Base64.getDecoder().decode(s(in, "imageBase64"));
        } catch (IllegalArgumentException e) { png = new byte[0]; }
        check(png.length > 8 && png[0] == (byte) 0x89 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G', 400, "Imagem PNG invalida.");
        map("icons").addProperty(String.valueOf(idOf(p)), s(in, "imageBase64"));
        return obj("productId", idOf(p), "bytes", png.length);
    }

    private JsonObject shop(JsonObject u) {
        JsonArray products = new JsonArray(), listings = new JsonArray();
        for (JsonObject p : objs(arr("products"))) {
            JsonObject c = p.deepCopy();
            c.addProperty("hasIcon", map("icons").has(String.valueOf(idOf(p))));
            products.add(c);
        }
        for (JsonObject l : active()) {
            JsonObject c = l.deepCopy();
            c.remove("itemData");
            c.addProperty("sellerName", nameOf(i(l, "sellerId")));
            c.addProperty("categoryName", categoryName(l));
            c.addProperty("mine", i(l, "sellerId") == idOf(u));
            listings.add(c);
        }
        return obj("coins", d(u, "coins"), "categories", arr("categories"), "products", products, "listings", listings);
    }

    private JsonObject buy(JsonObject u, int productId, int quantity) {
        JsonObject p = byId("products", productId);
        check(p != null, 404, "Produto nao encontrado.");
        check(quantity <= MAX_QUANTITY, 400, "Quantidade maxima por compra: " + MAX_QUANTITY + ".");
        int stock = i(p, "stock");
        check(stock < 0 || stock >= quantity, 409, stock == 0 ? "Produto esgotado." : "Estoque insuficiente: restam " + stock + ".");
        double total = round(d(p, "price") * quantity);
        pay(u, total);
        if (stock >= 0) { p.addProperty("stock", stock - quantity); }
        if ("doador".equals(s(p, "type"))) { u.addProperty("donor", true); }
        arr("purchases").add(obj("id", nextId(arr("purchases")), "userId", idOf(u), "productId", productId,
                "quantity", quantity, "total", total, "at", System.currentTimeMillis()));
        for (int k = 0; k < quantity; k++) { deliver(u, p, "", "loja"); }
        return obj("message", "Compra concluida: " + s(p, "title") + (quantity > 1 ? " x" + quantity : "") + " por "
                + fmt(total) + " moedas. Retire na mochila.", "coins", d(u, "coins"), "catalog", shop(u));
    }

    private JsonObject mailbox(JsonObject u) {
        return obj("deliveries", array(objs(arr("deliveries")).stream()
                .filter(x -> i(x, "userId") == idOf(u) && !b(x, "claimed")).toList()));
    }

    private JsonObject claim(JsonObject u, String deliveryId) {
        JsonObject x = find(arr("deliveries"), e -> i(e, "userId") == idOf(u) && s(e, "id").equals(deliveryId));
        check(x != null, 404, "Entrega nao encontrada.");
        check(!b(x, "claimed"), 409, "Entrega ja resgatada.");
        x.addProperty("claimed", true);
        x.addProperty("claimedAt", System.currentTimeMillis());
        return obj("message", "Item resgatado!", "delivery", x, "mailbox", mailbox(u));
    }

    private JsonObject postListing(JsonObject u, JsonObject in) {
        String title = s(in, "title").trim(), method = s(in, "paymentMethod").trim().toLowerCase(Locale.ROOT);
        double price;
        try {
            price = Double.parseDouble(s(in, "price").trim().replace(',', '.'));
        } catch (NumberFormatException e) { price = 0; }
        method = method.isEmpty() ? "moedas" : method;
        check(!title.isEmpty(), 400, "Informe um titulo para o anuncio.");
        check(title.length() <= MAX_TITLE, 400, "Titulo muito longo (maximo " + MAX_TITLE + " caracteres).");
        check(price > 0 && price < 1e9, 400, "Preco invalido.");
        check(PAYMENT_METHODS.containsKey(method), 400, "Forma de pagamento invalida: " + method);
        check(!s(in, "itemId").isBlank() && i(in, "amount") >= 1, 400, "Nenhum item para anunciar.");
        int id = nextId(arr("listings"));
        arr("listings").add(obj("id", id, "sellerId", idOf(u), "title", title, "description", s(in, "description").trim(),
                "price", round(price), "paymentMethod", method, "itemId", s(in, "itemId"), "amount", i(in, "amount"),
                "itemData", s(in, "itemData"), "category", s(in, "category"), "status", "ativo", "createdAt", System.currentTimeMillis()));
        if (!s(in, "imageBase64").isBlank()) {
            map("listingImages").addProperty(String.valueOf(id), s(in, "imageBase64"));
        }
        return obj("listingId", id, "message", "Anuncio publicado: " + title);
    }

    private JsonObject buyListing(JsonObject u, int listingId) {
        JsonObject l = byId("listings", listingId);
        check(l != null, 404, "Anuncio nao encontrado.");
        check("ativo".equals(s(l, "status")), 409, "Este anuncio nao esta mais disponivel.");
        check(i(l, "sellerId") != idOf(u), 409, "Voce nao pode comprar o proprio anuncio.");
        pay(u, d(l, "price"));
        JsonObject seller = byId("users", i(l, "sellerId"));
        if (seller != null) { seller.addProperty("coins", round(d(seller, "coins") + d(l, "price"))); }
        l.addProperty("status", "vendido");
        l.addProperty("buyerId", idOf(u));
        deliver(u, l, s(l, "itemData"), "marketplace");
        return obj("message", "Compra concluida: " + s(l, "title") + ". O item esta na sua mochila.", "coins", d(u, "coins"));
    }

    private JsonObject cancelListing(JsonObject u, int listingId) {
        List<JsonObject> mine = mine(u);
        JsonObject l = listingId > 0 ? byId("listings", listingId) : mine.isEmpty() ? null : mine.get(mine.size() - 1);
        check(l != null && i(l, "sellerId") == idOf(u), 404, "Nenhum anuncio seu para cancelar.");
        check("ativo".equals(s(l, "status")), 409, "Este anuncio nao esta mais ativo.");
        l.addProperty("status", "cancelado");
        deliver(u, l, s(l, "itemData"), "marketplace-cancelado");
        return obj("listingId", idOf(l), "message", "Anuncio cancelado. O item voltou para a sua mochila.");
    }

    private JsonObject featured() {
        List<JsonObject> active = active();
        if (active.isEmpty()) { return obj(); }
        JsonObject l = active.get(Math.floorMod(featuredCursor++, active.size()));
        return obj("listing", obj("id", idOf(l), "title", s(l, "title"), "sellerName", nameOf(i(l, "sellerId")),
                "price", d(l, "price"), "paymentMethod", s(l, "paymentMethod"), "categoryName", categoryName(l)));
    }

    private JsonObject addCatalog(JsonObject u, JsonObject in) {
        check(!s(in, "itemId").isBlank(), 400, "Segure um item para anunciar.");
        return obj("itemId", s(in, "itemId"), "amount", Math.max(1, i(in, "amount")), "coins", d(u, "coins"),
                "activeListings", mine(u).size(), "paymentMethods", named(PAYMENT_METHODS));
    }

    private List<JsonObject> active() {
        return objs(arr("listings")).stream().filter(l -> "ativo".equals(s(l, "status"))).toList();
    }

    private List<JsonObject> mine(JsonObject u) {
        return active().stream().filter(l -> i(l, "sellerId") == idOf(u)).toList();
    }

    private JsonObject category(String slug) {
        return find(arr("categories"), c -> s(c, "slug").equalsIgnoreCase(slug));
    }

    private String categoryName(JsonObject listing) {
        JsonObject c = category(s(listing, "category"));
        return c == null ? "Geral" : s(c, "name");
    }

    private JsonObject hub(JsonObject u) {
        int me = idOf(u);
        JsonArray friends = new JsonArray(), requests = new JsonArray(), sent = new JsonArray(), players = new JsonArray(), chats = new JsonArray();
        for (JsonObject other : objs(arr("users"))) {
            int id = idOf(other);
            if (id == me) { continue; }
            JsonObject ref = obj("id", id, "name", s(other, "name"));
            (friendship(me, id) != null ? friends : request(id, me) != null ? requests : request(me, id) != null ? sent : players).add(ref);
            List<JsonObject> msgs = messages(me, id);
            if (!msgs.isEmpty()) {
                JsonObject last = msgs.get(msgs.size() - 1);
                chats.add(obj("userId", id, "name", s(other, "name"), "lastMessage", s(last, "text"), "at", last.get("at")));
            }
        }
        return obj("id", me, "name", s(u, "name"), "coins", d(u, "coins"), "donor", b(u, "donor"), "friends", friends,
                "requests", requests, "sent", sent, "players", players, "chats", chats);
    }

    private JsonObject profileAction(JsonObject u, JsonObject in) {
        String action = s(in, "action");
        if (action.equals("hub")) { return obj("message", "", "hub", hub(u)); }
        JsonObject t = byId("users", i(in, "targetUserId"));
        check(t != null, 404, "Jogador nao encontrado.");
        int me = idOf(u), id = idOf(t);
        String name = s(t, "name"), text = s(in, "text").trim(), message = "";
        check(id != me, 400, "Escolha outro jogador.");
        switch (action) {
            case "chat_open" -> { }
            case "chat_send" -> {
                check(!text.isEmpty(), 400, "Mensagem vazia.");
                check(text.length() <= MAX_MESSAGE, 400, "Mensagem muito longa (maximo " + MAX_MESSAGE + " caracteres).");
                arr("messages").add(obj("from", me, "to", id, "text", text, "at", System.currentTimeMillis()));
                message = "Mensagem enviada.";
            }
            case "friend_add" -> {
                check(friendship(me, id) == null, 409, "Voces ja sao amigos.");
                check(request(me, id) == null, 409, "Pedido de amizade ja enviado.");
                JsonObject theirs = request(id, me);
                if (theirs != null) {
                    arr("friendRequests").remove(theirs);
                    message = befriend(me, id, name);
                } else {
                    arr("friendRequests").add(obj("from", me, "to", id));
                    message = "Pedido de amizade enviado para " + name + ".";
                }
            }
            case "friend_accept" -> {
                JsonObject theirs = request(id, me);
                check(theirs != null, 404, "Nenhum pedido de amizade de " + name + ".");
                arr("friendRequests").remove(theirs);
                message = b(in, "accept") ? befriend(me, id, name) : "Pedido de amizade de " + name + " recusado.";
            }
            case "friend_remove" -> {
                JsonObject f = friendship(me, id);
                check(f != null, 409, "Voces nao sao amigos.");
                arr("friends").remove(f);
                message = name + " foi removido dos seus amigos.";
            }
            default -> throw new Refused(400, "Acao desconhecida: " + action);
        }
        JsonObject out = obj("message", message, "hub", hub(u));
        if (action.startsWith("chat_")) {
            List<JsonObject> msgs = messages(me, id);
            out.add("chat", obj("userId", id, "name", name, "messages", array(msgs.subList(Math.max(0, msgs.size() - CHAT_HISTORY), msgs.size())
                    .stream().map(m -> obj("fromId", i(m, "from"), "fromName", nameOf(i(m, "from")), "text", s(m, "text"),
                            "at", m.get("at"), "mine", i(m, "from") == me)).toList())));
        }
        return out;
    }

    private String befriend(int me, int id, String name) {
        arr("friends").add(obj("a", me, "b", id));
        return "Agora voce e " + name + " sao amigos!";
    }

    private JsonObject friendship(int a, int b) {
        return find(arr("friends"), f -> i(f, "a") == a && i(f, "b") == b || i(f, "a") == b && i(f, "b") == a);
    }

    private JsonObject request(int from, int to) {
        return find(arr("friendRequests"), r -> i(r, "from") == from && i(r, "to") == to);
    }

    private List<JsonObject> messages(int a, int b) {
        return objs(arr("messages")).stream().filter(m -> i(m, "from") == a && i(m, "to") == b || i(m, "from") == b && i(m, "to") == a).toList();
    }

    private JsonObject wikiCatalog() {
        return obj("pages", array(objs(arr("wiki")).stream().map(p -> obj("slug", s(p, "slug"), "title", s(p, "title"),
                "summary", s(p, "summary"), "topicCount", objs(p.getAsJsonArray("topics")).size())).toList()));
    }

    private JsonObject wikiPage(String slug) {
        check(!slug.isBlank(), 400, "Informe a pagina da wiki.");
        JsonObject page = find(arr("wiki"), p -> s(p, "slug").equals(slug));
        check(page != null, 404, "Pagina da wiki nao encontrada: " + slug);
        return page;
    }

    private JsonObject wikiDetail(String slug) {
        JsonObject p = wikiPage(slug);
        List<JsonObject> topics = objs(p.getAsJsonArray("topics"));
        return obj("slug", slug, "title", s(p, "title"), "summary", s(p, "summary"), "body", s(p, "body"),
                "topics", array(topics.stream().map(t -> obj("slug", s(t, "slug"), "title", s(t, "title"))).toList()));
    }

    private JsonObject wikiTopic(String slug, String topic) {
        JsonObject p = wikiPage(slug);
        JsonObject t = find(p.getAsJsonArray("topics"), x -> s(x, "slug").equals(topic));
        check(t != null, 404, "Topico nao encontrado: " + topic);
        return obj("wikiSlug", slug, "wikiTitle", s(p, "title"), "slug", topic, "title", s(t, "title"), "body", s(t, "body"));
    }

    private JsonObject phone(JsonObject u, String host) {
        JsonObject settings = map("phoneDefaults").deepCopy();
        if (u.get("phone") instanceof JsonObject own) {
            own.entrySet().forEach(e -> settings.add(e.getKey(), e.getValue()));
        }
        String wallpaper = s(settings, "wallpaper");
        if (map("wallpapers").has(wallpaper)) {
            settings.addProperty("wallpaperUrl", "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/media/wallpapers/" + wallpaper + ".png");
        }
        return settings;
    }

    private byte[] wallpaper(String name) throws IOException {
        JsonArray colors;
        synchronized (this) {
            colors = map("wallpapers").get(name) instanceof JsonArray a && !a.isEmpty() ? a.deepCopy() : null;
        }
        check(colors != null, 404, "Papel de parede nao encontrado: " + name);
        Color top = Color.decode(colors.get(0).getAsString()), bottom = Color.decode(colors.get(colors.size() - 1).getAsString());
        BufferedImage img = new BufferedImage(WALL_W, WALL_H, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < WALL_H; y++) {
            float f = y / (float) (WALL_H - 1);
            int rgb = new Color(mix(top.getRed(), bottom.getRed(), f), mix(top.getGreen(), bottom.getGreen(), f),
                    mix(top.getBlue(), bottom.getBlue(), f)).getRGB();
            for (int x = 0; x < WALL_W; x++) { img.setRGB(x, y, rgb); }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    private static int mix(int a, int b, float f) { return Math.round(a + (b - a) * f); }

    private JsonObject commandDone(JsonObject in) {
        JsonObject c = byId("commands", i(in, "id"));
        check(c != null, 404, "Comando nao encontrado.");
        check(!b(c, "done"), 409, "Comando ja concluido.");
        c.addProperty("done", true);
        c.addProperty("success", b(in, "success"));
        c.addProperty("output", s(in, "output"));
        c.addProperty("doneAt", System.currentTimeMillis());
        return obj("id", idOf(c));
    }

    private JsonObject pushCoins(JsonObject in) {
        JsonArray balances = new JsonArray();
        for (JsonObject p : objs(in.getAsJsonArray("players"))) {
            JsonObject u = user(p);
            u.addProperty("coins", round(d(u, "coins") + d(p, "delta")));
            balances.add(obj("uuid", s(u, "uuid"), "coins", d(u, "coins")));
        }
        return obj("players", balances);
    }

    private JsonObject pushRpg(JsonObject in) {
        List<JsonObject> profiles = objs(in.getAsJsonArray("profiles"));
        profiles.forEach(p -> user(p).add("rpg", p));
        return obj("updated", profiles.size());
    }

    private JsonObject login(JsonObject u, String mode) {
        u.addProperty("lastLogin", System.currentTimeMillis());
        u.addProperty("logins", i(u, "logins") + 1);
        u.addProperty("lastServerMode", mode == null ? "" : mode);
        return obj("banned", !s(u, "banReason").isBlank(), "banReason", s(u, "banReason"), "donor", b(u, "donor"));
    }

    private JsonObject ban(JsonObject u, String reason) {
        u.addProperty("banReason", reason);
        return obj("banned", !reason.isEmpty(), "banReason", reason,
                "message", reason.isEmpty() ? s(u, "name") + " foi desbanido." : s(u, "name") + " foi banido: " + reason);
    }

    /** The user for a request's uuid (else name), created with 0 coins when new. */
    private JsonObject user(JsonObject in) {
        String uuid = s(in, "uuid"), name = s(in, "name");
        check(!uuid.isBlank(), 400, "Jogador nao informado.");
        JsonObject u = find(arr("users"), x -> s(x, "uuid").equalsIgnoreCase(uuid));
        if (u == null && !name.isBlank()) { u = find(arr("users"), x -> s(x, "name").equalsIgnoreCase(name)); }
        if (u == null) {
            u = obj("id", nextId(arr("users")), "name", name, "coins", 0, "donor", false, "banReason", "");
            arr("users").add(u);
        }
        u.addProperty("uuid", uuid);
        if (!name.isBlank()) { u.addProperty("name", name); }
        return u;
    }

    private void pay(JsonObject u, double amount) {
        double coins = d(u, "coins");
        check(coins >= amount, 409, "Moedas insuficientes: custa " + fmt(amount) + ", voce tem " + fmt(coins) + ".");
        u.addProperty("coins", round(coins - amount));
    }

    private void deliver(JsonObject u, JsonObject src, String itemData, String source) {
        arr("deliveries").add(obj("id", String.valueOf(nextId(arr("deliveries"))), "userId", idOf(u), "title", s(src, "title"),
                "itemId", s(src, "itemId"), "amount", i(src, "amount"), "itemData", itemData, "source", source, "claimed", false,
                "createdAt", System.currentTimeMillis()));
    }

    private String nameOf(int userId) { return s(byId("users", userId), "name"); }

    private JsonArray arr(String key) {
        if (!(state.get(key) instanceof JsonArray)) { state.add(key, new JsonArray()); }
        return state.getAsJsonArray(key);
    }

    private JsonObject map(String key) {
        if (!(state.get(key) instanceof JsonObject)) { state.add(key, new JsonObject()); }
        return state.getAsJsonObject(key);
    }

    private JsonObject byId(String key, int id) { return find(arr(key), x -> idOf(x) == id); }

    private static JsonObject find(JsonArray a, Predicate<JsonObject> p) {
        return objs(a).stream().filter(p).findFirst().orElse(null);
    }

    private static List<JsonObject> objs(JsonArray a) {
        return a == null ? List.of() : a.asList().stream().map(JsonElement::getAsJsonObject).toList();
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static JsonArray named(Map<String, String> map) {
        return array(map.entrySet().stream().sorted(Map.Entry.comparingByKey()).map(e -> obj("id", e.getKey(), "name", e.getValue())).toList());
    }

    private static int idOf(JsonObject x) {
        String digits = s(x, "id").replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static int nextId(JsonArray a) { return objs(a).stream().mapToInt(TrupeSite::idOf).max().orElse(0) + 1; }

    private static String s(JsonObject o, String key) {
        return o != null && o.get(key) instanceof JsonPrimitive p ? p.getAsString() : "";
    }

    private static double d(JsonObject o, String key) {
        return o != null && o.get(key) instanceof JsonPrimitive p ? p.getAsDouble() : 0;
    }

    private static int i(JsonObject o, String key) { return (int) d(o, key); }

    private static boolean b(JsonObject o, String key) {
        return o != null && o.get(key) instanceof JsonPrimitive p && p.getAsBoolean();
    }

    private static double round(double v) { return Math.round(v * 100) / 100.0; }

    private static String fmt(double v) {
        return Math.rint(v) == v ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
    }

    private static void check(boolean condition, int status, String error) {
        if (!condition) { throw new Refused(status, error); }
    }

    private static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String error) {
            super(error, null, false, false);
            this.status = status;
        }
    }
}
