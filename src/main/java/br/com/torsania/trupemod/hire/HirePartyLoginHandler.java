package br.com.torsania.trupemod.hire;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** On login, runs what the sync bridge's worker holds for the player. */
public final class HirePartyLoginHandler {
    private final HirePartyWorker worker;

    public HirePartyLoginHandler(HirePartyWorker worker) {
        this.worker = worker;
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            worker.deliver(player);
        }
    }
}
