// Stand-in for the host (NeoForge + Minecraft): the start — loads the mod, runs the server (and one client), reads typed lines.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.serialization.JsonOps;
import host.site.TrupeSite;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Stream;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * {@code --dist server|client --mods a,b --game-dir DIR --site PORT --site-data FILE}. One game thread runs the
 * server (and the client) at 20 ticks per second; each typed line runs on it between ticks, then a few ticks pass.
 */
public final class Launcher {
    private static final String MOD_ROOT = "br/com/torsania/trupemod/";
    private static final String HELP = "lines: join NAME [op] | leave NAME | NAME /cmd | /cmd | NAME chat TEXT | tab NAME /partial"
            + " | give NAME ITEM[damage=N] [N] | equip NAME SLOT ITEM | inv NAME | select NAME SLOT0-8 | xp NAME LEVELS | spawn TYPE [N] [LEVEL|{json}] | mobs"
            + " | attack A T | shoot MOB T | place NAME BLOCK X Y Z | break NAME X Y Z | craft NAME ITEM N"
            + " | anvil NAME ITEM [N] [NEWNAME] | reload ENTITY | key [NAME|esc] | look ENTITY | screen | click N | type N TEXT"
            + " | hud | tablist | toasts | tick N | wait SECONDS | stop";
    private static final int TPS = 20;
    /** Default: ticks passed after every line, so payload round trips (client -> server -> client) land. */
    private static final int SETTLE_TICKS = 3;
    /** Default arrow damage: vanilla's base 2.0 times a skeleton's launch speed 1.6, rounded up. */
    private static final float ARROW_DAMAGE = 4.0F;
    private static String loadedAs;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Session s = open(true, args);
        boolean echo = !terminal();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !s.closed && (line = in.readLine()) != null; ) {
            if (echo && !line.isBlank()) { System.out.println("> " + line); }
            s.run(line);
        }
        s.close();
        System.exit(0);
    }

    /** Programmatic start for tests: output is captured, not echoed; {@link Session#run} returns it. */
    public static Session open(String... args) throws Exception {
        return open(false, args);
    }

    private static Session open(boolean echo, String... args) throws Exception {
        Map<String, String> opt = new HashMap<>(Map.of("dist", "server", "game-dir", "run", "mods", ""));
        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("--") || i + 1 == args.length || !opt.containsKey(args[i].substring(2))
                    && !List.of("site", "site-data").contains(args[i].substring(2))) {
                throw new IllegalArgumentException("usage: --dist server|client --mods ae2,refinedstorage,enderio"
                        + " --game-dir DIR --site PORT --site-data FILE (bad: " + args[i] + ")");
            }
            opt.put(args[i].substring(2), args[++i]);
        }
        return new Session(opt, echo);
    }

    private static boolean terminal() {
        Console c = System.console();
        try {
            return c != null && (Boolean) Console.class.getMethod("isTerminal").invoke(c);
        } catch (ReflectiveOperationException e) {
            return c != null;
        }
    }

    /** What NeoForge does once per process: construct the mod, register its subscribers, post the mod-bus events. */
    private static synchronized void loadMod(boolean client, List<String> mods) throws Exception {
        String key = (client ? "client" : "server") + " " + mods;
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
                construct(c, modBus, new ModContainer(mod.value(), modBus), dist);
            }
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(dist)) { continue; }
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent se = m.getAnnotation(SubscribeEvent.class);
                if (se != null && Modifier.isStatic(m.getModifiers())) {
                    Class<? extends Event> type = m.getParameterTypes()[0].asSubclass(Event.class);
                    listen(IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS, se, type, m);
                }
            }
        }
        for (Registry<?> r : BuiltInRegistries.REGISTRY.stream().toList()) {
            modBus.post(new net.neoforged.neoforge.registries.RegisterEvent(r.key(), r));
        }
        modBus.post(new EntityAttributeModificationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        if (client) { modBus.post(new RegisterClientPayloadHandlersEvent()); }
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB.stream().toList()) {
            Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
            modBus.post(new BuildCreativeModeTabContentsEvent(tab, ResourceKey.create(Registries.CREATIVE_MODE_TAB, id)));
        }
        if (client) {
            modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(new RegisterGuiLayersEvent());
            modBus.post(new RegisterMenuScreensEvent());
        }
    }

    /** The mod's classes annotated @Mod or @EventBusSubscriber, from every classpath root holding the mod's package. */
    private static List<Class<?>> scanModClasses() throws Exception {
        ClassLoader loader = Launcher.class.getClassLoader();
        List<Class<?>> out = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(MOD_ROOT))) {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                    // already open
                }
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

    private static void construct(Class<?> c, IEventBus bus, ModContainer container, Dist dist) throws Exception {
        Constructor<?> ctor = c.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = ctor.getParameterTypes()[i];
            args[i] = t == IEventBus.class ? bus : t == ModContainer.class ? container : t == Dist.class ? dist : null;
        }
        try {
            ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception x ? x : new RuntimeException(e.getCause());
        }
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

    /** A running server (and client) with its typed-line interpreter. */
    public static final class Session implements AutoCloseable {
        private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
        private final PrintStream oldOut = System.out;
        private final PrintStream oldErr = System.err;
        private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
        private final CompletableFuture<Void> ready = new CompletableFuture<>();
        private final Object tickLock = new Object();
        private final boolean client;
        private final Path gameDir;
        private TrupeSite site;
        private MinecraftServer server;
        private Thread thread;
        private long ticks;
        private volatile boolean stopping;
        private boolean closed;

        Session(Map<String, String> opt, boolean echo) throws Exception {
            for (String[] kv : new String[][] {{"logFile", "System.out"}, {"showThreadName", "false"}, {"showLogName", "false"},
                {"showShortLogName", "true"}, {"levelInBrackets", "true"}}) {
                if (System.getProperty("org.slf4j.simpleLogger." + kv[0]) == null) { System.setProperty("org.slf4j.simpleLogger." + kv[0], kv[1]); }
            }
            if (System.getProperty("log4j2.loggerContextFactory") == null) {
                System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
            }
            System.setOut(new PrintStream(tee(echo ? oldOut : null), true, StandardCharsets.UTF_8));
            System.setErr(new PrintStream(tee(echo ? oldErr : null), true, StandardCharsets.UTF_8));
            try {
                client = switch (opt.get("dist")) {
                    case "client" -> true;
                    case "server" -> false;
                    default -> throw new IllegalArgumentException("--dist server|client");
                };
                gameDir = Path.of(opt.get("game-dir")).toAbsolutePath().normalize();
                FMLPaths.loadAbsolutePaths(gameDir);
                Files.createDirectories(FMLPaths.CONFIGDIR.get());
                if (opt.containsKey("site") || opt.containsKey("site-data")) { startSite(opt); }
                List<String> mods = Arrays.stream(opt.get("mods").split(",")).map(String::strip).filter(m -> !m.isEmpty()).toList();
                loadMod(client, mods);
                thread = new Thread(this::loop, "Server thread");
                thread.start();
                ready.get();
                System.out.println("[host] server started (" + opt.get("dist") + ", game dir " + gameDir + "); type help");
            } catch (ExecutionException e) {
                close();
                throw e.getCause() instanceof Exception c ? c : e;
            } catch (Exception | Error e) {
                close();
                throw e;
            }
        }

        private void startSite(Map<String, String> opt) throws Exception {
            site = TrupeSite.start(Integer.parseInt(opt.getOrDefault("site", "0")),
                    opt.containsKey("site-data") ? Path.of(opt.get("site-data")) : null);
            Path cfg = FMLPaths.CONFIGDIR.get().resolve("trupemod-server.toml");
            if (!Files.exists(cfg)) {
                Files.writeString(cfg, "apiUrl = \"http://127.0.0.1:" + site.port() + "\"\napiToken = \"" + site.token() + "\"\n");
            }
            System.out.println("[host] site at http://127.0.0.1:" + site.port() + " (config " + cfg + ")");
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

        public boolean isClosed() {
            return closed;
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
                        onGameThread(() -> handle(line.stripLeading(), w));
                        waitTicks(SETTLE_TICKS);
                    }
                }
            } catch (Exception e) {
                System.out.println("[host] error: " + (e.getMessage() == null ? e : e.getMessage()));
                if (e instanceof RuntimeException && !(e instanceof IllegalArgumentException)) { e.printStackTrace(); }
            }
            synchronized (captured) {
                String out = captured.toString(StandardCharsets.UTF_8);
                captured.reset();
                return out;
            }
        }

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
            long next = System.nanoTime();
            while (!stopping) {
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

        private interface Action {
            void run() throws Exception;
        }

        private void onGameThread(Action a) throws Exception {
            CompletableFuture<Void> f = new CompletableFuture<>();
            tasks.add(() -> {
                try {
                    a.run();
                    f.complete(null);
                } catch (Throwable t) {
                    f.completeExceptionally(t);
                }
            });
            try {
                f.get();
            } catch (ExecutionException e) {
                throw e.getCause() instanceof Exception x ? x : new RuntimeException(e.getCause());
            }
        }

        private void handle(String line, String[] w) throws Exception {
            switch (w[0]) {
                case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
                case "leave" -> player(w[1]).connection.disconnect(Component.literal("Disconnected"));
                case "tab" -> tab(w[1], line.substring(line.indexOf(w[1], 3) + w[1].length()).stripLeading());
                case "give" -> {
                    ServerPlayer p = player(w[1]);
                    ItemStack st = stack(w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
                    print("give", w[1], describe(st));
                    if (p.getInventory().getSelectedItem().isEmpty()) {
                        p.getInventory().setSelectedItem(st);
                    } else if (!p.getInventory().add(st)) { p.drop(st, false); }
                }
                case "equip" -> {
                    ItemStack st = stack(w[3], 1);
                    player(w[1]).setItemSlot(EquipmentSlot.valueOf(w[2].toUpperCase(Locale.ROOT)), st);
                    print("equip", w[1], w[2] + " " + describe(st));
                }
                case "inv" -> inventory(player(w[1]));
                case "select" -> player(w[1]).getInventory().setSelectedSlot(Integer.parseInt(w[2]));
                case "xp" -> player(w[1]).experienceLevel = Integer.parseInt(w[2]);
                case "spawn" -> spawn(w);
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
                case "break" -> print("break", w[1], pos(w, 2).toShortString()
                        + (player(w[1]).gameMode.destroyBlock(pos(w, 2)) ? ": broken" : ": refused"));
                case "craft" -> {
                    ServerPlayer p = player(w[1]);
                    ItemStack st = stack(w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
                    print("craft", w[1], describe(st));
                    NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(p, st, new SimpleContainer(9)));
                    if (!p.getInventory().add(st)) { p.drop(st, false); }
                }
                case "anvil" -> anvil(player(w[1]), w, line);
                case "reload" -> {
                    Entity e = entity(w[1]);
                    print("reload", "#" + e.getId(), "-> #" + ((ServerLevel) e.level()).reloadEntity(e).getId());
                }
                case "key", "look", "screen", "click", "type", "hud", "tablist", "toasts" -> clientLine(w, line);
                default -> {
                    if (w[0].startsWith("/")) {
                        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
                    } else if (w.length > 1 && (w[1].startsWith("/") || w[1].equals("chat"))) {
                        String rest = line.substring(w[0].length()).strip();
                        player(w[0]).connection.handleChat(w[1].equals("chat") ? rest.substring(4).strip() : rest);
                    } else { throw new IllegalArgumentException("unknown line (help lists them): " + line); }
                }
            }
        }

        private void join(String name, boolean op) {
            // PlayerList.join's steps, with the operator set and the client connected before the login event.
            var id = java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            var profile = new com.mojang.authlib.GameProfile(id, name);
            Component refusal = server.getPlayerList().canPlayerLogin(profile);
            if (refusal != null) {
                HostLog.print("disconnect", name, refusal);
                return;
            }
            if (op) { server.getPlayerList().op(new NameAndId(profile)); }
            ServerPlayer p = new ServerPlayer(server, server.overworld(), profile);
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

        private void inventory(ServerPlayer p) {
            Inventory inv = p.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (!inv.getItem(i).isEmpty()) {
                    print("inv", p.getScoreboardName(), i + (i == inv.getSelectedSlot() ? "* " : " ") + describe(inv.getItem(i)));
                }
            }
            print("inv", p.getScoreboardName(), "(selected slot " + inv.getSelectedSlot() + ", xp level " + p.experienceLevel + ")");
        }

        private void spawn(String[] w) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(w[1]));
            if (type == null) { throw new IllegalArgumentException("unknown entity type " + w[1]); }
            int count = w.length > 2 ? Integer.parseInt(w[2]) : 1;
            String data = w.length < 4 ? null : w[3].matches("-?\\d+")
                    // a bare LEVEL is summon data for the mod's mob level attachment
                    ? "{\"trupemod:mob_level\":{\"level\":" + w[3] + ",\"initialized\":true}}"
                    : String.join(" ", Arrays.copyOfRange(w, 3, w.length));
            ServerLevel level = server.overworld();
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < count; i++) {
                Entity e = type.create(level, EntitySpawnReason.COMMAND);
                e.setPos(2.5 + i, 64, 2.5);
                if (data != null) {
                    for (Map.Entry<String, JsonElement> a : JsonParser.parseString(data).getAsJsonObject().entrySet()) {
                        AttachmentType<?> t = NeoForgeRegistries.ATTACHMENT_TYPES.getValue(Identifier.parse(a.getKey()));
                        if (t == null || t.mapCodec() == null) { throw new IllegalArgumentException("no saved attachment " + a.getKey()); }
                        setData(e, t, a.getValue());
                    }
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
            target.hurtServer(level, level.damageSources().arrow(arrow, mob), ARROW_DAMAGE);
            arrow.discard();
            print("hit", label(mob), "arrow -> " + label(target) + ": health " + before + " -> " + health(target) + tags);
        }

        private void anvil(ServerPlayer p, String[] w, String line) {
            Inventory inv = p.getInventory();
            Item right = item(w[2]);
            int slot = -1;
            for (int i = 0; i < Inventory.INVENTORY_SIZE && slot < 0; i++) {
                if (i != inv.getSelectedSlot() && inv.getItem(i).is(right)) { slot = i; }
            }
            if (slot < 0) { throw new IllegalArgumentException("no " + w[2] + " in " + w[1] + "'s inventory besides the hand"); }
            ItemStack left = inv.getSelectedItem();
            ItemStack input = inv.getItem(slot).copyWithCount(w.length > 3 ? Math.min(Integer.parseInt(w[3]), inv.getItem(slot).getCount())
                    : inv.getItem(slot).getCount());
            String name = w.length > 4 ? line.substring(line.indexOf(w[4], line.indexOf(w[3]) + w[3].length())) : left.getHoverName().getString();
            int baseCost = left.getOrDefault(DataComponents.REPAIR_COST, 0) + input.getOrDefault(DataComponents.REPAIR_COST, 0);
            AnvilUpdateEvent ev = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, input, name, baseCost, p));
            if (ev.isCanceled() || ev.getOutput().isEmpty()) {
                print("anvil", w[1], "no result from AnvilUpdateEvent" + (ev.isCanceled() ? " (cancelled)" : "")
                        + "; vanilla's own repair is not simulated");
                return;
            }
            print("anvil", w[1], "result " + describe(ev.getOutput()) + ", cost " + ev.getXpCost() + " levels, material " + ev.getMaterialCost());
            if (p.experienceLevel < ev.getXpCost()) {
                print("anvil", w[1], "not taken: needs " + ev.getXpCost() + " levels, has " + p.experienceLevel);
                return;
            }
            p.experienceLevel -= ev.getXpCost();
            inv.removeItem(slot, ev.getMaterialCost() > 0 ? ev.getMaterialCost() : input.getCount());
            inv.setSelectedItem(ev.getOutput().copy());
            print("anvil", w[1], "taken into the hand");
        }

        private void clientLine(String[] w, String line) {
            if (!client) { throw new IllegalArgumentException(w[0] + " needs --dist client"); }
            Minecraft mc = Minecraft.getInstance();
            Screen screen = mc.screen;
            switch (w[0]) {
                case "key" -> {
                    if (w.length == 1) {
                        KeyMapping.all().forEach(k -> print("key", k.getName(), k.getCategory() + " code " + k.keyCode()));
                        return;
                    }
                    String q = w[1].toLowerCase(Locale.ROOT);
                    int code = q.equals("esc") ? Screen.KEY_ESCAPE : q.matches("\\d+") ? Integer.parseInt(q) : KeyMapping.all().stream()
                            .filter(k -> k.getName().toLowerCase(Locale.ROOT).contains(q) || k.getCategory().toLowerCase(Locale.ROOT).contains(q))
                            .findFirst().orElseThrow(() -> new IllegalArgumentException("no key mapping " + q)).keyCode();
                    mc.pressKey(code);
                }
                case "look" -> mc.crosshairPickEntity = entity(w[1]);
                case "screen" -> printScreen(screen);
                case "hud", "tablist" -> {
                    GuiGraphics g = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
                    if (w[0].equals("hud")) { mc.gui.render(g, DeltaTracker.ONE); } else { mc.gui.getTabList().render(g); }
                    g.drawn().forEach(d -> System.out.println("[" + w[0] + "] " + d));
                }
                case "toasts" -> mc.getToastManager().shown().forEach(t -> System.out.println("[toast] " + t));
                default -> {
                    if (screen == null) { throw new IllegalArgumentException("no screen open"); }
                    List<AbstractWidget> ws = widgets(screen);
                    int n = Integer.parseInt(w[1]);
                    if (n < 1 || n > ws.size()) { throw new IllegalArgumentException("no widget " + n + " (1.." + ws.size() + ")"); }
                    AbstractWidget wd = ws.get(n - 1);
                    if (w[0].equals("type")) {
                        if (!(wd instanceof EditBox box)) { throw new IllegalArgumentException("widget " + n + " is not a text field"); }
                        box.insertText(line.substring(line.indexOf(w[1], 4) + w[1].length()).strip());
                    } else if (!screen.mouseClicked(wd.getX() + wd.getWidth() / 2.0, wd.getY() + wd.getHeight() / 2.0, 0)) {
                        print("click", "" + n, "nothing happened");
                    }
                }
            }
        }

        private void printScreen(Screen screen) {
            if (screen == null) {
                System.out.println("[screen] (none)");
                return;
            }
            GuiGraphics g = new GuiGraphics(screen.width, screen.height);
            screen.render(g, -1, -1, 1.0F);
            System.out.println("[screen] " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ")");
            List<AbstractWidget> ws = widgets(screen);
            Set<AbstractWidget> shown = Collections.newSetFromMap(new IdentityHashMap<>());
            for (GuiGraphics.Drawn d : g.drawn()) {
                int n = 0;
                if (!Set.of("texto", "preenchimento", "item", "textura").contains(d.kind())) {
                    for (int i = 0; i < ws.size() && n == 0; i++) {
                        AbstractWidget x = ws.get(i);
                        if (!shown.contains(x) && x.getX() == d.x() && x.getY() == d.y() && x.getWidth() == d.width() && x.getHeight() == d.height()) {
                            n = i + 1;
                            shown.add(x);
                        }
                    }
                }
                System.out.println((n > 0 ? "  [" + n + "] " : "  ") + d);
            }
            for (int i = 0; i < ws.size(); i++) {
                AbstractWidget x = ws.get(i);
                if (!shown.contains(x)) {
                    System.out.println("  [" + (i + 1) + "] " + x.getClass().getSimpleName() + " (" + x.getX() + "," + x.getY() + " "
                            + x.getWidth() + "x" + x.getHeight() + ") " + x.getMessage().getString());
                }
            }
        }

        private static List<AbstractWidget> widgets(Screen screen) {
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
            String id = ref.startsWith("#") ? ref.substring(1) : ref;
            if (id.matches("\\d+")) {
                for (ServerLevel l : server.getAllLevels()) {
                    Entity e = l.getEntity(Integer.parseInt(id));
                    if (e != null) { return e; }
                }
                throw new IllegalArgumentException("no entity #" + id);
            }
            return player(ref);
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
            StringBuilder sb = new StringBuilder(String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())));
            sb.append(' ').append(e.getName().getString()).append(" health ").append(health(e));
            e.attachmentsView().forEach((t, v) -> sb.append(' ').append(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(t)).append('=')
                    .append(t.mapCodec() == null ? v : encode(t, v)));
            if (!e.getPersistentData().isEmpty()) { sb.append(" data ").append(e.getPersistentData()); }
            return sb.toString();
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
}
