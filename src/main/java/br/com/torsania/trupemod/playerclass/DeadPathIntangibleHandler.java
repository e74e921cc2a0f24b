package br.com.torsania.trupemod.playerclass;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** While phasing, gravity and fall damage are off; afterwards collisions and gravity are restored. Both sides. */
public final class DeadPathIntangibleHandler {
    /** Player objects (client or server) that were phasing on their last tick. */
    private static final Set<Player> PHASING = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (DeadPathIntangiblePhasing.shouldPhase(player)) {
            PHASING.add(player);
            player.setNoGravity(true);
            player.resetFallDistance();
        } else if (PHASING.remove(player)) {
            player.blocksBuilding = true;
            player.noPhysics = player.isSpectator();
            player.setNoGravity(false);
        }
    }
}
