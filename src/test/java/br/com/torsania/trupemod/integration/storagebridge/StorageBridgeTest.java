/*
 * Checks the AE2 to Refined Storage bridge in one server session with both mods loaded. row builds
 * one drive-bridge-disk column and returns its bridge entity. The tests cover registration,
 * two-way mirroring with per-side native counts, which bridge becomes primary, the loop guard, and
 * the wireless range upgrade.
 */
package br.com.torsania.trupemod.integration.storagebridge;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.*;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import com.refinedmods.refinedstorage.common.upgrade.UpgradeDestinations;
import host.*;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.stream.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Rows: AE2 drive z=1, bridge z=0, RS disk z=-1; each test at its own x. */
class StorageBridgeTest {
    @TempDir
    static Path dir;
    static Launcher s;

    @BeforeAll
    static void open() throws Exception {
        s = Sessions.open(dir, "server", null, "--mods", "ae2,refinedstorage");
        s.run("join Steve");
    }

    @AfterAll
    static void close() { s.close(); }
    static String run(String... lines) { return Stream.of(lines).map(s::run).collect(Collectors.joining()); }

    static StorageBridgeBlockEntity row(int x, int y) {
        String at = " " + x + " " + y + " ";
        // The bridge goes in after both drives, and 20 ticks pass before its block entity is
        // fetched at z 0.
        run("place Steve ae2:drive" + at + "1", "place Steve refinedstorage:disk_drive" + at + "-1", "place Steve trupemod:storage_bridge" + at + "0", "tick 20");
        return (StorageBridgeBlockEntity) s.server().overworld().getBlockEntity(new BlockPos(x, y, 0));
    }

    static ItemStack stack(String id) { return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id))); }

    @Test
    void registersBridgeTabAndUpgradeDestination() {
        var upgrade = TrupeRsUpgradeBootstrap.getTrupeRangeUpgrade();
        // The trupe tab lists exactly these two items, in this order.
        assertEquals(List.of(StorageBridgeBootstrap.ITEM.get(), upgrade), BuiltInRegistries.CREATIVE_MODE_TAB
                .getValue(Identifier.parse("trupemod:trupe")).getDisplayItems().stream().map(ItemStack::getItem).toList());
        // A wireless transmitter takes at most one range upgrade.
        assertEquals(1, RefinedStorageApi.INSTANCE.getUpgradeRegistry().getMaxAmount(UpgradeDestinations.WIRELESS_TRANSMITTER, upgrade));
    }

    @Test
    void bridgesStorageBothWaysAndCountsEachSideOnce() {
        StorageBridgeBlockEntity bridge = row(0, 64);
        String out = run("rs 0 64 0 state", "rs 0 64 -1 insert minecraft:iron_ingot 64", "tick 20", "ae 0 64 1 list",
                "ae 0 64 1 extract minecraft:iron_ingot 10", "ae 0 64 1 insert minecraft:gold_ingot 32", "tick 20", "rs 0 64 -1 list", "ae 0 64 1 list");
        // 64 iron put into RS shows in AE; taking 10 from AE leaves 54 in RS; 32 gold put into AE
        // shows in RS, and AE lists both.
        assertTrue(out.contains("storage_bridge}[powered=true]") && out.contains("[ae 0,64,1] 64 minecraft:iron_ingot\n")
                && out.contains("[rs 0,64,-1] 54 minecraft:iron_ingot, 32 minecraft:gold_ingot\n")
                && out.contains("[ae 0,64,1] 32 minecraft:gold_ingot, 54 minecraft:iron_ingot\n"), out);
        KeyCounter rsNative = new KeyCounter();
        bridge.writeRsNativeStacksTo(rsNative);
        assertEquals("{minecraft:iron_ingot=>54}", rsNative.toString()); // RS total minus what AE exports into RS
        // The AE-native snapshot holds only the 32 gold inserted on the AE side, not the mirrored
        // iron.
        assertEquals(Map.of(ItemResource.ofItemStack(stack("gold_ingot")), 32L), bridge.getAeNativeSnapshot());
    }

    @Test
    void lowestLiveBridgeIsPrimaryAndMirrorsExposeNothing() {
        // high is raised to y 65, while first and next share y 64 at x 11 and 12.
        StorageBridgeBlockEntity high = row(10, 65);
        StorageBridgeBlockEntity first = row(11, 64);
        run("place Steve ae2:drive 10 64 1", "place Steve refinedstorage:disk_drive 10 64 -1");
        StorageBridgeBlockEntity next = row(12, 64);
        // Gold put into the AE drive of row 11 shows in the RS drive of row 12.
        String out = run("ae 11 64 1 insert minecraft:gold_ingot 7", "tick 20", "rs 12 64 -1 list");
        assertTrue(first.isPrimaryStorageMirror() && !high.isPrimaryStorageMirror() && !next.isPrimaryStorageMirror());
        assertTrue(out.endsWith("] 7 minecraft:gold_ingot\n") && Stream.of(high, next).allMatch(b -> b.getBridgeImportedStorage().getAll().isEmpty()), out);
        // Breaking the primary bridge hands the role to next, not to high.
        run("break Steve 11 64 0", "tick 20");
        assertTrue(next.isPrimaryStorageMirror() && !high.isPrimaryStorageMirror());
    }

    @Test
    void loopGuardKeepsACrossingFromComingBack() throws Exception {
        row(20, 64);
        run("rs 20 64 -1 insert minecraft:iron_ingot 8");
        var inventory = ((IInWorldGridNodeHost) s.server().overworld().getBlockEntity(new BlockPos(20, 64, 1)))
                .getGridNode(null).getGrid().getStorageService().getInventory();
        // Takes 3 iron from the AE grid that the bridge mirrors into.
        BridgeLoopGuard.GuardedSupplier<Long> take = () -> inventory.extract(AEItemKey.of(stack("iron_ingot")), 3, Actionable.MODULATE, IActionSource.empty());
        // On the server thread, the same extraction yields 0 inside a guarded AE_TO_RS run and 3
        // outside it.
        assertEquals("0 3", CompletableFuture.supplyAsync(() -> BridgeLoopGuard.runGuarded(BridgeLoopGuard.Direction.AE_TO_RS, take, -1L) + " " + take.get(),
                s.server()::execute).get());
    }

    @Test
    void rangeUpgradeMakesTheTransmitterUnlimitedOnce() {
        String t = "rs 30 64 0 ", up = t + "upgrade trupemod:trupe_range_upgrade";
        String out = run("place Steve refinedstorage:wireless_transmitter 30 64 0", t + "range", t + "upgrade minecraft:diamond", up, up, t + "range");
        // Base range is 16; the diamond and the second upgrade are refused, and the one installed
        // upgrade sets the range to Integer.MAX_VALUE.
        assertTrue(out.endsWith("range 16\n[rs 30,64,0] refused\n[rs 30,64,0] installed\n[rs 30,64,0] refused\n[rs 30,64,0] range 2147483647\n"), out);
    }
}
