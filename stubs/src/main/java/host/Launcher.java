// Stand-in for the host (NeoForge + Minecraft): the start — loads the mod, runs the server (and one client), reads typed lines.
package host;

import com.enderio.enderio.api.conduits.screen.RegisterConduitScreenTypesEvent;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.serialization.JsonOps;
import host.site.TrupeSite;
import java.io.*;
import java.lang.reflect.*;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Stream;
import net.minecraft.client.*;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.*;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.*;
import net.neoforged.fml.*;
import net.neoforged.fml.common.*;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.*;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.*;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.*;

/**
 * A session: {@code --dist server|client --mods a,b --game-dir DIR --site PORT --site-data FILE}. One game thread runs
 * the server (and the client) at 20 ticks per second; each typed line runs on it between ticks, then a few ticks pass.
 */
public final class Launcher implements AutoCloseable {
    private static final String MOD_ROOT = "br/com/torsania/trupemod/";
    private static final String HELP = "lines: join NAME [op] | leave NAME | NAME /cmd | /cmd | NAME chat TEXT | tab NAME /partial"
            + " | give NAME ITEM[damage=N] [N] | equip NAME SLOT ITEM | inv NAME | select NAME SLOT"
            + " | spawn TYPE [N] [LEVEL|{json}] | mobs | attack A T | shoot MOB T | place NAME BLOCK X Y Z | break NAME X Y Z"
            + " | craft NAME ITEM N | anvil NAME ITEM [N] [NEWNAME] | reload ENTITY | key [NAME|esc] | look ENTITY | screen"
            + " | click N | scroll N | type N TEXT | hud | tablist | toasts | tick N | wait SECONDS | stop"
            + " | ae|rs X Y Z state|list|insert RES N|extract RES N|pattern IN N OUT M|craft RES N | rs X Y Z upgrade ITEM|range"
            + " | conduit X Y Z TYPE|[FACE filter extract|insert ITEM] | chest|furnace X Y Z [ITEM N] | open NAME X Y Z FACE | pattern NAME IN N OUT M | shift NAME SLOT";
    private static final int TPS = 20;
    /** Default: ticks passed after every line, so payload round trips (client -> server -> client) land. */
    private static final int SETTLE_TICKS = 3;
    /** Default arrow damage: vanilla's base 2.0 times a skeleton's launch speed 1.6, rounded up. */
    private static final float ARROW_DAMAGE = 4.0F;
    private static String loadedAs;
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private final PrintStream oldOut = System.out;
    private final PrintStream oldErr = System.err;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final CompletableFuture<Void> ready = new CompletableFuture<>();
    private final Object tickLock = new Object();
    private boolean client;
    private Path gameDir;
    private TrupeSite site;
    private MinecraftServer server;
    private Thread thread;
    private long ticks;
    private volatile boolean stopping;
    private boolean closed;

    public static void main(String[] args) throws Exception {
        Console c = System.console();
        boolean tty = c != null;
        try {
            tty = tty && (Boolean) Console.class.getMethod("isTerminal").invoke(c);
        } catch (ReflectiveOperationException e) {
            // before Java 22 a console means a terminal
        }
        Launcher s = open(true, args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !s.closed && (line = in.readLine()) != null; ) {
            if (!tty && !line.isBlank()) { System.out.println("> " + line); }
            s.run(line);
        }
        s.close();
        System.exit(0);
    }

    /** Programmatic start (tests): output is captured, not echoed; {@link #run} returns it. */
    public static Launcher open(String... args) throws Exception {
        return open(false, args);
    }

    private static Launcher open(boolean echo, String... args) throws Exception {
        Map<String, String> opt = new HashMap<>(Map.of("dist", "server", "game-dir", "run", "mods", ""));
        for (int i = 0; i < args.length; i++) {
            String k = args[i].replaceFirst("^--", "");
            if (!args[i].startsWith("--") || i + 1 == args.length || !opt.containsKey(k) && !k.startsWith("site")) {
                throw new IllegalArgumentException("usage: --dist server|client --mods ae2,refinedstorage,enderio --game-dir DIR"
                        + " --site PORT --site-data FILE (bad: " + args[i] + ")");
            }
            opt.put(k, args[++i]);
        }
        Launcher s = new Launcher();
        try {
            s.start(opt, echo);
        } catch (Exception | Error e) {
            s.close();
            throw e;
        }
        return s;
    }

    private void start(Map<String, String> opt, boolean echo) throws Exception {
        String[] props = {"logFile", "System.out", "showThreadName", "false", "showShortLogName", "true", "levelInBrackets", "true"};
        for (int i = 0; i < props.length; i += 2) {
            if (System.getProperty("org.slf4j.simpleLogger." + props[i]) == null) { System.setProperty("org.slf4j.simpleLogger." + props[i], props[i + 1]); }
        }
        // Maven's -q sets defaultLogLevel=error for its own log; the game's log level is -Dhost.logLevel (info).
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", System.getProperty("host.logLevel", "info"));
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        System.setOut(new PrintStream(tee(echo ? oldOut : null), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(tee(echo ? oldErr : null), true, StandardCharsets.UTF_8));
        if (!List.of("server", "client").contains(opt.get("dist"))) { throw new IllegalArgumentException("--dist server|client"); }
        client = opt.get("dist").equals("client");
        gameDir = Path.of(opt.get("game-dir")).toAbsolutePath().normalize();
        FMLPaths.loadAbsolutePaths(gameDir);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        if (opt.containsKey("site") || opt.containsKey("site-data")) {
            site = TrupeSite.start(Integer.parseInt(opt.getOrDefault("site", "0")), opt.containsKey("site-data") ? Path.of(opt.get("site-data")) : null);
            // what the ModConfigSpec stand-in reads for the SERVER config; an existing file is kept
            Path cfg = FMLPaths.CONFIGDIR.get().resolve("trupemod-server.toml");
            if (!Files.exists(cfg)) {
                Files.writeString(cfg, "apiUrl = \"http://127.0.0.1:" + site.port() + "\"\napiToken = \"" + site.token() + "\"\n");
            }
            System.out.println("[host] site at http://127.0.0.1:" + site.port() + " (config " + cfg + ")");
        }
        loadMod(client, Arrays.stream(opt.get("mods").split(",")).map(String::strip).filter(m -> !m.isEmpty()).toList());
        thread = new Thread(this::loop, "Server thread");
        thread.start();
        try {
            ready.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception c ? c : e;
        }
        System.out.println("[host] server started (" + opt.get("dist") + ", game dir " + gameDir + "); type help");
    }

    /** What NeoForge does once per process: construct the mod, register its subscribers, post the mod-bus events. */
    private static synchronized void loadMod(boolean client, List<String> mods) throws Exception {
        String key = (client ? "client " : "server ") + mods;
        if (loadedAs != null) {
            if (!loadedAs.equals(key)) { throw new IllegalStateException("mod already loaded as " + loadedAs + " in this JVM"); }
            return;
        }
        loadedAs = key;
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        FMLEnvironment.setDist(dist);
        ModList.get().addLoaded(mods);
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        List<Class<?>> classes = scanModClasses();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && Arrays.asList(mod.dist()).contains(dist)) {
                Constructor<?> ctor = c.getConstructors()[0];
                ModContainer container = new ModContainer(mod.value(), modBus);
                Object[] args = Arrays.stream(ctor.getParameterTypes())
                        .map(t -> t == IEventBus.class ? modBus : t == ModContainer.class ? container : t == Dist.class ? dist : null).toArray();
                try {
                    ctor.newInstance(args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception x ? x : new RuntimeException(e.getCause());
                }
            }
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            for (Method m : sub != null && Arrays.asList(sub.value()).contains(dist) ? c.getDeclaredMethods() : new Method[0]) {
                SubscribeEvent se = m.getAnnotation(SubscribeEvent.class);
                if (se != null && Modifier.isStatic(m.getModifiers())) {
                    Class<? extends Event> type = m.getParameterTypes()[0].asSubclass(Event.class);
                    listen(IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS, se, type, m);
                }
            }
        }
        for (Registry<?> r : BuiltInRegistries.REGISTRY.stream().toList()) { modBus.post(new RegisterEvent(r.key(), r)); }
        modBus.post(new EntityAttributeModificationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        if (client) { modBus.post(new RegisterClientPayloadHandlersEvent()); }
        modBus.post(StorageMods.load(mods, new RegisterCapabilitiesEvent()));
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB.stream().toList()) {
            Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
            modBus.post(new BuildCreativeModeTabContentsEvent(tab, ResourceKey.create(Registries.CREATIVE_MODE_TAB, id)));
        }
        if (client) {
            modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(new RegisterGuiLayersEvent());
            modBus.post(new RegisterMenuScreensEvent());
            modBus.post(new RegisterConduitScreenTypesEvent());
        }
    }

    /** The mod's classes annotated @Mod or @EventBusSubscriber, from every classpath root (folder or jar) holding its package. */
    private static List<Class<?>> scanModClasses() throws Exception {
        ClassLoader loader = Launcher.class.getClassLoader();
        List<Class<?>> out = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(MOD_ROOT))) {
            URI uri = url.toURI();
            try {
                Path.of(uri);
            } catch (FileSystemNotFoundException e) {
                FileSystems.newFileSystem(uri, Map.of()); // a jar
            }
            Path root = Path.of(uri);
            List<Path> files;
            try (Stream<Path> s = Files.walk(root)) {
                files = s.filter(p -> p.toString().endsWith(".class")).sorted().toList();
            }
            for (Path p : files) {
                String bytes = new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1);
                if (bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;") || bytes.contains("Lnet/neoforged/fml/common/Mod;")) {
                    String rel = root.relativize(p).toString().replace(root.getFileSystem().getSeparator(), ".");
                    out.add(Class.forName(MOD_ROOT.replace('/', '.') + rel.substring(0, rel.length() - 6), false, loader));
                }
            }
        }
        return out;
    }

    private static <T extends Event> void listen(IEventBus bus, SubscribeEvent se, Class<T> type, Method m) {
        m.setAccessible(true);
        bus.addListener(se.priority(), se.receiveCanceled(), type, e -> {
            try {
                m.invoke(null, e);
            } catch (InvocationTargetException x) {
                if (x.getCause() instanceof Error er) { throw er; }
                throw x.getCause() instanceof RuntimeException r ? r : new RuntimeException(x.getCause());
            } catch (IllegalAccessException x) {
                throw new IllegalStateException(x);
            }
        });
    }

    private OutputStream tee(PrintStream echo) {
        return new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (captured) { captured.write(b, off, len); }
                if (echo != null) {
                    echo.write(b, off, len);
                    echo.flush();
                }
            }
        };
    }

    /** The site stand-in (null without --site), for tests reading its state. */
    public TrupeSite site() {
        return site;
    }

    public MinecraftServer server() {
        return server;
    }

    /** Runs one typed line; returns what was printed since the previous call returned. */
    public String run(String line) {
        String[] w = line.strip().split("\\s+");
        try {
            switch (w[0]) {
                case "", "#" -> { }
                case "help" -> System.out.println(HELP);
                case "tick" -> waitTicks(Long.parseLong(w[1]));
                case "wait" -> waitTicks(Math.round(Double.parseDouble(w[1]) * TPS));
                case "stop" -> close();
                default -> {
                    if (closed) { throw new IllegalStateException("stopped"); }
                    CompletableFuture<Void> f = new CompletableFuture<>();
                    tasks.add(() -> {
                        try {
                            handle(line.stripLeading(), w);
                            f.complete(null);
                        } catch (Throwable t) {
                            f.completeExceptionally(t);
                        }
                    });
                    try {
                        f.get();
                    } finally {
                        waitTicks(SETTLE_TICKS);
                    }
                }
            }
        } catch (Exception e) {
            Throwable t = e instanceof ExecutionException ? e.getCause() : e;
            System.out.println("[host] error: " + (t.getMessage() == null ? t : t.getMessage()));
            if (!(t instanceof IllegalArgumentException)) { t.printStackTrace(); }
        }
        synchronized (captured) {
            String out = captured.toString(StandardCharsets.UTF_8);
            captured.reset();
            return out;
        }
    }

    /** Stops the server (ServerStoppingEvent), then the site; restores System.out/err. */
    @Override
    public void close() {
        if (closed) { return; }
        closed = true;
        stopping = true;
        try {
            if (thread != null) { thread.join(30_000); }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (site != null) { site.stop(); }
        System.out.println("[host] stopped");
        System.setOut(oldOut);
        System.setErr(oldErr);
    }

    private void loop() {
        try {
            server = new MinecraftServer(gameDir, !client);
            server.startServer();
            ready.complete(null);
        } catch (Throwable t) {
            ready.completeExceptionally(t);
            return;
        }
        for (long next = System.nanoTime(); !stopping; ) {
            try {
                for (Runnable r; (r = tasks.poll()) != null; ) { r.run(); }
                server.tickOnce();
                if (client) {
                    ServerPlayer cp = NetworkRegistry.clientPlayer();
                    if (cp != null && cp.hasDisconnected()) { NetworkRegistry.disconnect(); }
                    Minecraft.getInstance().runTick();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            synchronized (tickLock) {
                ticks++;
                tickLock.notifyAll();
            }
            next += 1_000_000_000L / TPS;
            long sleep = next - System.nanoTime();
            if (sleep > 0) { LockSupport.parkNanos(sleep); } else { next = System.nanoTime(); }
        }
        for (Runnable r; (r = tasks.poll()) != null; ) { r.run(); }
        server.stopServer();
        if (client && NetworkRegistry.clientPlayer() != null) { NetworkRegistry.disconnect(); }
    }

    private void waitTicks(long n) throws InterruptedException {
        synchronized (tickLock) {
            long target = ticks + n;
            while (ticks < target && thread.isAlive()) { tickLock.wait(100); }
        }
    }

    private void handle(String line, String[] w) throws Exception {
        switch (w[0]) {
            case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
            case "leave" -> player(w[1]).connection.disconnect(Component.literal("Disconnected"));
            case "tab" -> tab(w[1], rest(line, 2));
            case "give", "craft" -> {
                ServerPlayer p = player(w[1]);
                ItemStack st = stack(w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
                print(w[0], w[1], describe(st));
                if (w[0].equals("craft")) {
                    // Crafting here only posts ItemCraftedEvent with an empty nine-slot grid and
                    // then hands the stack over; no recipe is looked up and no ingredients are
                    // used. In vanilla, the event fires from the result slot with the real
                    // crafting grid.
                    NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(p, st, new SimpleContainer(9)));
                } else if (p.getInventory().getSelectedItem().isEmpty()) {
                    p.getInventory().setSelectedItem(st);
                    return;
                }
                if (!p.getInventory().add(st)) { p.drop(st, false); }
            }
            case "equip" -> {
                ItemStack st = stack(w[3], 1);
                player(w[1]).setItemSlot(EquipmentSlot.valueOf(w[2].toUpperCase(Locale.ROOT)), st);
                print("equip", w[1], w[2] + " " + describe(st));
            }
            case "inv" -> {
                ServerPlayer p = player(w[1]);
                Inventory inv = p.getInventory();
                for (int i = 0; i < inv.getContainerSize(); i++) {
                    if (!inv.getItem(i).isEmpty()) { print("inv", w[1], i + (i == inv.getSelectedSlot() ? "* " : " ") + describe(inv.getItem(i))); }
                }
                print("inv", w[1], "(selected slot " + inv.getSelectedSlot() + ")");
            }
            case "select" -> player(w[1]).getInventory().setSelectedSlot(Integer.parseInt(w[2]));
            case "spawn" -> spawn(w, line);
            case "mobs" -> {
                for (ServerLevel l : server.getAllLevels()) {
                    for (Entity e : l.getAllEntities()) { print("mob", "#" + e.getId(), describe(e)); }
                }
            }
            case "attack" -> {
                Entity a = entity(w[1]);
                Entity t = entity(w[2]);
                String before = health(t);
                if (a instanceof Player p) {
                    p.attack(t);
                } else if (a instanceof Mob m) {
                    m.doHurtTarget((ServerLevel) m.level(), t);
                } else { throw new IllegalArgumentException(w[1] + " cannot attack"); }
                print("hit", label(a), "-> " + label(t) + ": health " + before + " -> " + health(t));
            }
            case "shoot" -> {
                if (!(entity(w[1]) instanceof Mob m)) { throw new IllegalArgumentException(w[1] + " is not a mob"); }
                shoot(m, entity(w[2]));
            }
            case "place" -> {
                Block b = BuiltInRegistries.BLOCK.getValue(Identifier.parse(w[2]));
                if (b == null) { throw new IllegalArgumentException("unknown block " + w[2]); }
                boolean ok = player(w[1]).gameMode.placeBlock(pos(w, 3), b.defaultBlockState());
                print("place", w[1], w[2] + " at " + pos(w, 3).toShortString() + (ok ? ": placed" : ": refused"));
            }
            case "ae", "rs" -> print(w[0], w[1] + "," + w[2] + "," + w[3], StorageMods.line(server.overworld(), w));
            case "conduit", "chest", "furnace", "open", "pattern", "shift" -> Conduits.line(server, w);
            case "break" -> print("break", w[1], pos(w, 2).toShortString() + (player(w[1]).gameMode.destroyBlock(pos(w, 2)) ? ": broken" : ": refused"));
            case "anvil" -> anvil(player(w[1]), w, w.length > 4 ? rest(line, 4).strip() : null);
            case "reload" -> {
                Entity e = entity(w[1]);
                print("reload", "#" + e.getId(), "-> #" + ((ServerLevel) e.level()).reloadEntity(e).getId());
            }
            case "key", "look", "screen", "click", "scroll", "type", "hud", "tablist", "toasts" -> clientLine(w, line);
            default -> {
                if (w[0].startsWith("/")) {
                    server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
                } else if (w.length > 1 && (w[1].startsWith("/") || w[1].equals("chat"))) {
                    player(w[0]).connection.handleChat(rest(line, w[1].equals("chat") ? 2 : 1).strip());
                } else { throw new IllegalArgumentException("unknown line (help lists them): " + line); }
            }
        }
    }

    private void join(String name, boolean op) {
        // PlayerList.join's steps, with the operator set and the client connected before the login event.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        Component refusal = server.getPlayerList().canPlayerLogin(profile);
        if (refusal != null) {
            HostLog.print("disconnect", name, refusal);
            return;
        }
        if (op) { server.getPlayerList().op(new NameAndId(profile)); }
        ServerPlayer p = new ServerPlayer(server, server.overworld(), profile);
        // Every joining player starts at 0.5, 64, 0.5 in the overworld, whereas vanilla places a
        // joining player at the level's spawn point or at the position saved for that player.
        p.setPos(0.5, 64, 0.5);
        if (client && NetworkRegistry.clientPlayer() == null) { NetworkRegistry.connect(p); }
        server.getPlayerList().placeNewPlayer(p);
    }

    private void tab(String who, String partial) {
        CommandSourceStack src = who.equals("console") ? server.createCommandSourceStack() : player(who).createCommandSourceStack();
        CommandDispatcher<CommandSourceStack> d = server.getCommands().getDispatcher();
        String input = partial.startsWith("/") ? partial.substring(1) : partial;
        List<Suggestion> list = d.getCompletionSuggestions(d.parse(input, src)).join().getList();
        if (list.isEmpty()) { print("tab", who, "(no suggestions)"); }
        for (Suggestion s : list) {
            print("tab", who, s.getText() + (s.getTooltip() != null ? " — " + s.getTooltip().getString() : "") + "  => /" + s.apply(input));
        }
    }

    private void spawn(String[] w, String line) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(w[1]));
        if (type == null) { throw new IllegalArgumentException("unknown entity type " + w[1]); }
        // summon data: attachment id -> saved value; a bare LEVEL is that data for the mod's mob level attachment
        String data = w.length < 4 ? null : w[3].matches("-?\\d+")
                ? "{\"trupemod:mob_level\":{\"level\":" + w[3] + ",\"initialized\":true}}" : rest(line, 3);
        ServerLevel level = server.overworld();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < (w.length > 2 ? Integer.parseInt(w[2]) : 1); i++) {
            Entity e = type.create(level, EntitySpawnReason.COMMAND);
            e.setPos(2.5 + i, 64, 2.5);
            for (Map.Entry<String, JsonElement> a : data == null ? Set.<Map.Entry<String, JsonElement>>of()
                    : JsonParser.parseString(data).getAsJsonObject().entrySet()) {
                AttachmentType<?> t = NeoForgeRegistries.ATTACHMENT_TYPES.getValue(Identifier.parse(a.getKey()));
                if (t == null || t.mapCodec() == null) { throw new IllegalArgumentException("no saved attachment " + a.getKey()); }
                setData(e, t, a.getValue());
            }
            level.addFreshEntity(e);
            ids.append(" #").append(e.getId());
        }
        print("spawn", w[1], "spawned" + ids);
    }

    private static <T> void setData(Entity e, AttachmentType<T> t, JsonElement json) {
        e.setData(t, t.mapCodec().codec().parse(JsonOps.INSTANCE, json).getOrThrow());
    }

    private void shoot(Mob mob, Entity target) {
        ServerLevel level = (ServerLevel) mob.level();
        Projectile arrow = EntityType.ARROW.create(level, EntitySpawnReason.MOB_SUMMONED);
        arrow.setOwner(mob);
        arrow.setPos(mob.position());
        level.addFreshEntity(arrow);
        String before = health(target);
        String tags = arrow.getPersistentData().isEmpty() ? "" : " (arrow data " + arrow.getPersistentData() + ")";
        // The arrow never flies. It is added, the target takes the fixed ARROW_DAMAGE through an
        // arrow damage source, and then the arrow is discarded. A vanilla arrow deals its damage
        // on impact, scaled by its speed.
        target.hurtServer(level, level.damageSources().arrow(arrow, mob), ARROW_DAMAGE);
        arrow.discard();
        print("hit", label(mob), "arrow -> " + label(target) + ": health " + before + " -> " + health(target) + tags);
    }

    /** The held item on the left, ITEM from the inventory on the right; prints the result the anvil shows. */
    private void anvil(ServerPlayer p, String[] w, String newName) {
        Inventory inv = p.getInventory();
        Item right = item(w[2]);
        int slot = -1;
        for (int i = 0; i < Inventory.INVENTORY_SIZE && slot < 0; i++) {
            if (i != inv.getSelectedSlot() && inv.getItem(i).is(right)) { slot = i; }
        }
        if (slot < 0) { throw new IllegalArgumentException("no " + w[2] + " in " + w[1] + "'s inventory besides the hand"); }
        ItemStack left = inv.getSelectedItem();
        ItemStack src = inv.getItem(slot);
        ItemStack input = src.copyWithCount(w.length > 3 ? Math.min(Integer.parseInt(w[3]), src.getCount()) : src.getCount());
        int baseCost = left.getOrDefault(DataComponents.REPAIR_COST, 0) + input.getOrDefault(DataComponents.REPAIR_COST, 0);
        AnvilUpdateEvent ev = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, input,
                newName != null ? newName : left.getHoverName().getString(), baseCost, p));
        if (ev.isCanceled() || ev.getOutput().isEmpty()) {
            print("anvil", w[1], "no result from AnvilUpdateEvent" + (ev.isCanceled() ? " (cancelled)" : "") + "; vanilla's own repair is not simulated");
            return;
        }
        print("anvil", w[1], "result " + describe(ev.getOutput()) + ", cost " + ev.getXpCost() + " levels, material " + ev.getMaterialCost());
    }

    private void clientLine(String[] w, String line) {
        if (!client) { throw new IllegalArgumentException(w[0] + " needs --dist client"); }
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.screen;
        switch (w[0]) {
            case "key" -> {
                String q = w.length > 1 ? w[1].toLowerCase(Locale.ROOT) : "";
                List<KeyMapping> keys = KeyMapping.all().stream().filter(k -> (k.getName() + " " + k.getCategory()).toLowerCase(Locale.ROOT).contains(q)).toList();
                if (q.isEmpty()) {
                    keys.forEach(k -> print("key", k.getName(), k.getCategory() + " code " + k.keyCode()));
                } else if (q.equals("esc") || q.matches("\\d+") || !keys.isEmpty()) {
                    mc.pressKey(q.equals("esc") ? Screen.KEY_ESCAPE : q.matches("\\d+") ? Integer.parseInt(q) : keys.get(0).keyCode());
                } else { throw new IllegalArgumentException("no key mapping " + q); }
            }
            case "look" -> mc.crosshairPickEntity = entity(w[1]);
            case "screen" -> printScreen(screen);
            case "scroll" -> screen.mouseScrolled(0, 0, 0, -Integer.parseInt(w[1]));
            case "hud", "tablist" -> {
                GuiGraphics g = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
                if (w[0].equals("hud")) { mc.gui.render(g, DeltaTracker.ONE); } else { mc.gui.getTabList().render(g); }
                g.drawn().forEach(d -> System.out.println("[" + w[0] + "] " + d));
            }
            case "toasts" -> mc.getToastManager().shown().forEach(t -> System.out.println("[toast] " + t));
            default -> {
                List<AbstractWidget> ws = widgets(screen);
                int n = Integer.parseInt(w[1]);
                if (n < 1 || n > ws.size()) { throw new IllegalArgumentException("no widget " + n + " on the screen"); }
                AbstractWidget wd = ws.get(n - 1);
                if (w[0].equals("type")) {
                    if (!(wd instanceof EditBox box)) { throw new IllegalArgumentException("widget " + n + " is not a text field"); }
                    box.insertText(rest(line, 2).strip());
                } else if (!screen.mouseClicked(wd.getX() + wd.getWidth() / 2.0, wd.getY() + wd.getHeight() / 2.0, 0)) {
                    print("click", "" + n, "nothing happened");
                }
            }
        }
    }

    /** The screen's draw records in order; widgets are numbered (the numbers click/type take). */
    private static void printScreen(Screen screen) {
        if (screen == null) {
            System.out.println("[screen] (none)");
            return;
        }
        GuiGraphics g = new GuiGraphics(screen.width, screen.height);
        screen.render(g, -1, -1, 1.0F);
        System.out.println("[screen] " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ")");
        List<AbstractWidget> ws = widgets(screen);
        List<AbstractWidget> left = new ArrayList<>(ws);
        for (GuiGraphics.Drawn d : g.drawn()) {
            AbstractWidget hit = Set.of("texto", "preenchimento", "item", "textura").contains(d.kind()) ? null : left.stream()
                    .filter(x -> x.getX() == d.x() && x.getY() == d.y() && x.getWidth() == d.width() && x.getHeight() == d.height())
                    .findFirst().orElse(null);
            left.remove(hit);
            System.out.println((hit != null ? "  [" + (ws.indexOf(hit) + 1) + "] " : "  ") + d);
        }
        left.forEach(x -> System.out.println("  [" + (ws.indexOf(x) + 1) + "] " + x.getClass().getSimpleName()
                + " (" + x.getX() + "," + x.getY() + ") " + x.getMessage().getString()));
    }

    private static List<AbstractWidget> widgets(Screen screen) {
        if (screen == null) { throw new IllegalArgumentException("no screen open"); }
        List<AbstractWidget> out = new ArrayList<>();
        for (Object c : screen.children()) {
            if (c instanceof AbstractWidget w && w.visible) { out.add(w); }
        }
        return out;
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) { throw new IllegalArgumentException("no player " + name + " online"); }
        return p;
    }

    /** A player name, or an entity id ("12" or "#12"). */
    private Entity entity(String ref) {
        String id = ref.replaceFirst("^#", "");
        if (!id.matches("\\d+")) { return player(ref); }
        for (ServerLevel l : server.getAllLevels()) {
            Entity e = l.getEntity(Integer.parseInt(id));
            if (e != null) { return e; }
        }
        throw new IllegalArgumentException("no entity #" + id);
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) { throw new IllegalArgumentException("unknown item " + id); }
        return item;
    }

    /** "iron_sword[damage=200,repair_cost=3]": an item with integer components, as /give writes it. */
    @SuppressWarnings("unchecked")
    private static ItemStack stack(String spec, int count) {
        int b = spec.indexOf('[');
        ItemStack st = new ItemStack(item(b < 0 ? spec : spec.substring(0, b)), count);
        for (String kv : b < 0 ? new String[0] : spec.substring(b + 1, spec.length() - 1).split(",")) {
            String[] p = kv.split("=");
            var type = (DataComponentType<Integer>) BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(p[0].strip()));
            if (type == null) { throw new IllegalArgumentException("unknown component " + p[0]); }
            st.set(type, Integer.parseInt(p[1].strip()));
        }
        return st;
    }

    /** The line after its first n words (inner and trailing spaces kept). */
    private static String rest(String line, int n) {
        String[] parts = line.stripLeading().split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    private static String label(Entity e) {
        return e instanceof Player p ? p.getScoreboardName() : "#" + e.getId() + " " + e.getName().getString();
    }

    private static String health(Entity e) {
        return e instanceof LivingEntity l ? l.getHealth() + "/" + l.getMaxHealth() : "-";
    }

    private static String describe(Entity e) {
        StringBuilder sb = new StringBuilder(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + " " + e.getName().getString() + " health " + health(e));
        e.attachmentsView().forEach((t, v) -> sb.append(' ').append(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(t)).append('=')
                .append(t.mapCodec() == null ? v : encode(t, v)));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (e instanceof LivingEntity l && slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && !l.getItemBySlot(slot).isEmpty()) {
                sb.append(" wears ").append(BuiltInRegistries.ITEM.getKey(l.getItemBySlot(slot).getItem()));
            }
        }
        if (e.getRemainingFireTicks() > 0) { sb.append(" burning ").append(e.getRemainingFireTicks()).append(" ticks"); }
        return sb + (e.getPersistentData().isEmpty() ? "" : " data " + e.getPersistentData());
    }

    @SuppressWarnings("unchecked")
    private static <T> String encode(AttachmentType<T> t, Object v) {
        return t.mapCodec().codec().encodeStart(JsonOps.INSTANCE, (T) v).getOrThrow().toString();
    }

    private static String describe(ItemStack st) {
        return st.getCount() + "x " + BuiltInRegistries.ITEM.getKey(st.getItem()) + " \"" + st.getHoverName().getString() + "\""
                + (st.isDamageableItem() ? " durability " + (st.getMaxDamage() - st.getDamageValue()) + "/" + st.getMaxDamage() : "");
    }

    private static void print(String kind, String name, String text) {
        System.out.println("[" + kind + " " + name + "] " + text);
    }
}
