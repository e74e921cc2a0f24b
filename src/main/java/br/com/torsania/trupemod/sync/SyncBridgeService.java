/*
 * Keeps coins, RPG profiles and site commands in step between the server and the site. A single
 * daemon scheduler thread runs rounds that first push pending coin deltas and changed RPG
 * profiles, then fetch the site's pending commands. Each new command id is passed to the server
 * thread, which runs it at once when it has no target player or the target is online, and
 * otherwise hands it to HirePartyWorker to hold. The bridge's command source reports each outcome
 * into lastSuccess through its callback, and runCommand reports that outcome to the site. stop
 * cancels the rounds before one last push, which skips the coin resync.
 */
package br.com.torsania.trupemod.sync;

import br.com.torsania.trupemod.TrupeConfig;
import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.api.TrupeApiClient;
import br.com.torsania.trupemod.economy.EconomyService;
import br.com.torsania.trupemod.hire.HirePartyWorker;
import br.com.torsania.trupemod.rpg.RpgService;
import br.com.torsania.trupemod.storage.GameSqliteStore;
import br.com.torsania.trupemod.storage.TrupeServerPaths;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Pushes coins and RPG profiles to the site and runs its pending commands silently (offline targets wait). */
public final class SyncBridgeService {
    /** Default seconds between two rounds. */
    private static final int PERIOD_SECONDS = 5;

    private final MinecraftServer server;
    private final CommandSourceStack source;
    /**
     * Given runCommand, so commands it holds can later go through the same run-and-report path as
     * direct ones.
     */
    private final HirePartyWorker hirePartyWorker = new HirePartyWorker(this::runCommand);
    /** Ids already run or held, so a command still listed on the site never runs twice. */
    private final Set<Integer> handled = ConcurrentHashMap.newKeySet();
    /** Drained profiles not yet accepted by the site, by player UUID. */
    private final Map<String, JsonObject> unsentProfiles = new LinkedHashMap<>();
    /**
     * Null until start finds a token, and null again after stop; stop tests it to skip shutdown
     * and the final push.
     */
    private ScheduledExecutorService executor;
    /**
     * Only set when a token exists, and rounds and the final push only happen after that, so those
     * paths see it non-null.
     */
    private TrupeApiClient api;
    /** Outcome of the last command run (a result of 0 counts as failed), set by the source's callback. */
    private boolean lastSuccess;

    public SyncBridgeService(MinecraftServer server) {
        this.server = server;
        // The callback is bound to this exact instance, which isBridgeSource compares by identity.
        this.source = server.createCommandSourceStack().withCallback((success, result) -> lastSuccess = success && result > 0);
    }

    public void start() {
        String token = TrupeConfig.API_TOKEN.get();
        // Without a token nothing is scheduled, and a later stop only clears the held commands.
        if (token == null || token.isBlank()) {
            TrupeMod.LOGGER.warn("Ponte de sync desativada: apiToken ausente.");
            return;
        }
        api = TrupeApiClient.forServer(server, token);
        // One thread, so two rounds never overlap; daemon, so it does not keep the JVM alive.
        executor = Executors.newSingleThreadScheduledExecutor(Thread.ofPlatform().name("trupe-sync-bridge").daemon().factory());
        // The first round starts at once, and each later one starts five seconds after the
        // previous one ends.
        executor.scheduleWithFixedDelay(this::round, 0, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    /** Cancels the rounds, then pushes what changed since the last one. */
    public void stop() {
        hirePartyWorker.clear();
        if (executor == null) {
            return;
        }
        // Interrupts a round in progress; waiting up to one period lets it end before the final
        // push below.
        executor.shutdownNow();
        try {
            executor.awaitTermination(PERIOD_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
        // Cleared so a second stop returns early and does not push again.
        executor = null;
        // false skips the coin resync, so no work is queued on the server thread for players while
        // stopping.
        pushLocalChanges(false);
    }

    public HirePartyWorker getHirePartyWorker() {
        return hirePartyWorker;
    }

    /**
     * A copy of the source, such as a silenced one, is a different instance and does not match.
     */
    boolean isBridgeSource(CommandSourceStack candidate) {
        return candidate == source;
    }

    private void round() {
        try {
            pushLocalChanges(true);
            TrupeApiClient.Reply reply = api.fetchPendingCommands();
            // A failed fetch ends the round; the push above has already run and the same commands
            // come back next round.
            if (!reply.ok()) {
                return;
            }
            for (JsonElement element : reply.body().getAsJsonArray("commands")) {
                JsonObject command = element.getAsJsonObject();
                int id = command.get("id").getAsInt();
                String line = command.get("command").getAsString();
                // A missing player field becomes an empty name, which dispatch treats as having no
                // target.
                String player = command.has("player") ? command.get("player").getAsString().trim() : "";
                // add returns false for an id seen before, so a command the site lists again
                // before it is marked done is not queued twice.
                if (handled.add(id)) {
                    // Player lookup and command execution run on the server thread, not on the
                    // scheduler thread.
                    server.execute(() -> dispatch(id, line, player));
                }
            }
        } catch (RuntimeException error) {
            TrupeMod.LOGGER.error("Ponte de sync: rodada falhou.", error);
        }
    }

    private void dispatch(int id, String line, String player) {
        // The online check happens on the server thread at dispatch time, by exact player name.
        if (player.isEmpty() || server.getPlayerList().getPlayerByName(player) != null) {
            runCommand(id, line);
        } else {
            hirePartyWorker.hold(player, id, line);
        }
    }

    private void runCommand(int id, String line) {
        // Reset first, so if the callback never fires the command is reported as failed.
        lastSuccess = false;
        server.getCommands().performPrefixedCommand(source, line);
        // Read right after the call, which relies on the command finishing on this thread before
        // returning.
        boolean success = lastSuccess;
        // The site call runs on a virtual thread so the server thread does not wait on the
        // network.
        Thread.startVirtualThread(() -> {
            TrupeApiClient.Reply reply = api.markCommandDone(id, success, success ? "executado" : "falhou");
            if (!reply.ok()) {
                TrupeMod.LOGGER.warn("Ponte de sync: comando {} nao marcado como feito: {}", id, reply.error());
            }
        });
    }

    /** Coin deltas and changed RPG profiles to the site. */
    private synchronized void pushLocalChanges(boolean resyncCoins) {
        Path db = TrupeServerPaths.gameDatabasePath();
        try {
            Map<UUID, Double> deltas = GameSqliteStore.pendingCoinDeltas(db);
            // Online players are listed on the server thread and added with a 0.0 delta so their
            // site balances come back too; putIfAbsent keeps real deltas. Example: pending {A: +5}
            // with A and B online gives {A: 5.0, B: 0.0}.
            CompletableFuture.supplyAsync(() -> server.getPlayerList().getPlayers().stream().map(ServerPlayer::getUUID).toList(), server)
                    .get().forEach(uuid -> deltas.putIfAbsent(uuid, 0.0));
            if (!deltas.isEmpty()) {
                TrupeApiClient.Reply reply = api.pushCoins(deltas);
                if (reply.ok()) {
                    Map<UUID, Double> balances = new HashMap<>();
                    for (JsonElement element : reply.body().getAsJsonArray("players")) {
                        JsonObject row = element.getAsJsonObject();
                        balances.put(UUID.fromString(row.get("uuid").getAsString()), row.get("coins").getAsDouble());
                    }
                    // Only reached when the site accepted the push; a failed reply leaves the
                    // deltas pending for the next push.
                    GameSqliteStore.settleCoins(db, deltas, balances);
                    if (resyncCoins) {
                        // Applies the returned balances to online players on the server thread.
                        server.execute(() -> resync(balances.keySet()));
                    }
                }
            }
        } catch (Exception error) {
            // Caught so a coin failure does not stop the profile push below.
            TrupeMod.LOGGER.error("Ponte de sync: falha ao enviar moedas.", error);
        }
        // Keyed by UUID, so a profile drained again replaces the older unsent copy of that player.
        RpgService.drainChangedProfiles().forEach(profile -> unsentProfiles.put(profile.get("uuid").getAsString(), profile));
        // Cleared only when the site accepts the batch; otherwise the same profiles, merged with
        // newer ones, are sent next push.
        if (!unsentProfiles.isEmpty() && api.pushRpgProfiles(new ArrayList<>(unsentProfiles.values())).ok()) {
            unsentProfiles.clear();
        }
    }

    private void resync(Set<UUID> players) {
        EconomyService economy = TrupeMod.getEconomyService();
        // Null when the economy service is not running; then no balance is applied.
        if (economy == null) {
            return;
        }
        for (UUID uuid : players) {
            // Players who left since the push are skipped.
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) {
                economy.syncPlayer(player);
            }
        }
    }
}
