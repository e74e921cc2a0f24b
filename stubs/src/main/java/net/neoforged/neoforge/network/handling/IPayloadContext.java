// Stand-in for the host (NeoForge): the receiving side of one payload (its player and main thread).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender on the server; the local player on the client. */
    Player player();

    /** Runs the task later on this side's main thread (server execute queue / client tick queue). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
