package br.com.torsania.trupemod.hire;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;

/** Holds the site's commands aimed at an offline player until that player logs in. */
public final class HirePartyWorker {
    private record Held(int id, String command) {}

    /** Player name in lower case to the commands waiting for them. */
    private final Map<String, List<Held>> held = new ConcurrentHashMap<>();
    private final BiConsumer<Integer, String> runner;

    public HirePartyWorker(BiConsumer<Integer, String> runner) {
        this.runner = runner;
    }

    public void hold(String playerName, int commandId, String command) {
        held.computeIfAbsent(playerName.toLowerCase(Locale.ROOT), key -> new ArrayList<>()).add(new Held(commandId, command));
    }

    public void clear() {
        held.clear();
    }

    /** On login: runs what waits for this player, in order. */
    void deliver(ServerPlayer player) {
        if (player.hasDisconnected()) {
            return;
        }
        List<Held> waiting = held.remove(player.getGameProfile().name().toLowerCase(Locale.ROOT));
        if (waiting != null) {
            waiting.forEach(command -> runner.accept(command.id(), command.command()));
        }
    }
}
