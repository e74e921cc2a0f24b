/*
 * Checks that a failed RS craft launch through the bridge blocks retries for the same resource for
 * 40 ticks. The session has drives and a bridge but no autocrafter or patterns, so launching an
 * iron chestplate task fails. The dispatcher's retry check is then read right after the failure,
 * at 20 ticks and at 40 ticks.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import static org.junit.jupiter.api.Assertions.*;

import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import host.*;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BridgeRsCraftBackoffTest {
    @Test
    void failedRsLaunchWaitsFortyTicks(@TempDir Path dir) throws Exception {
        Launcher s = Sessions.open(dir, "server", null, "--mods", "ae2,refinedstorage");
        for (String line : "join Steve|place Steve ae2:drive 0 64 1|place Steve refinedstorage:disk_drive 0 64 -1|place Steve trupemod:storage_bridge 0 64 0|tick 20"
                .split("\\|")) { s.run(line); }
        var host = (StorageBridgeBlockEntity) s.server().overworld().getBlockEntity(new BlockPos(0, 64, 0));
        var chest = ItemResource.ofItemStack(new ItemStack(Items.IRON_CHESTPLATE));
        BridgeCrossCraftDispatcher d = host.getCrossCraftDispatcher();
        // The launch and the first retry check run together on the server thread. Both report
        // false, so the failure itself starts the wait.
        assertEquals("false false", CompletableFuture.supplyAsync(() -> BridgeRsAutocrafting.launchTask(host, chest, 1) + " " + d.canRetryRsLaunch(chest),
                s.server()::execute).get());
        s.run("tick 20");
        // 20 ticks after the failure, retry is still refused.
        assertFalse(d.canRetryRsLaunch(chest));
        s.run("tick 20");
        // After 40 ticks in total, retry is allowed again.
        assertTrue(d.canRetryRsLaunch(chest));
        s.close();
    }
}
