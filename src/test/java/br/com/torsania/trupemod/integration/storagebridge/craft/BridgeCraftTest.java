/*
 * Tests the block that bridges AE2 and Refined Storage crafting on one server session shared by
 * every test. Each test calls row with its own x to build a fresh set of drive, bridge, RS disk
 * drive and autocrafter, and passes in the inserts and patterns it needs. Tests then either read
 * network listings through text commands or call the bridge classes directly on the server thread
 * through onServer. The rows are ten blocks apart, so one test's networks and patterns do not
 * reach another's.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.*;
import appeng.crafting.CraftingPlan;
import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import host.*;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.*;
import java.util.stream.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Rows: AE2 drive z=1, bridge z=0, RS disk z=-1, autocrafter x+1 z=-1; a test per x. */
class BridgeCraftTest {
    /**
     * Static because the session is opened once in open and shared by all tests, so the directory
     * must outlive each single test.
     */
    @TempDir
    static Path dir;
    static Launcher s;

    @BeforeAll
    static void open() throws Exception {
        // Both storage mods are loaded, so the ae and rs commands and the bridge block can work.
        // One player joins so that place commands have an actor.
        s = Sessions.open(dir, "server", null, "--mods", "ae2,refinedstorage");
        s.run("join Steve");
    }

    @AfterAll
    static void close() { s.close(); }
    /**
     * Splits a script on '|' and runs each part in order, joining their outputs. For example,
     * "tick 40|rs 0 64 -1 list" advances time and then returns the listing.
     */
    static String run(String lines) { return Stream.of(lines.split("\\|")).map(s::run).collect(Collectors.joining()); }
    /**
     * Runs the supplier on the server's executor and blocks until it finishes. Grid, block entity
     * and crafting state are read only from the server thread this way. A thrown exception comes
     * back wrapped by get.
     */
    static <T> T onServer(Supplier<T> call) throws Exception { return CompletableFuture.supplyAsync(call, s.server()::execute).get(); }
    /**
     * Only ids in the minecraft namespace resolve, since the prefix is added here.
     */
    static ItemStack stack(String id) { return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:" + id))); }

    /**
     * Blocks go down before the caller's extra lines, and the 40 ticks at the end let the networks
     * form. Only then is the bridge's block entity read back and cast.
     */
    static StorageBridgeBlockEntity row(int x, String lines) {
        // The padding on both sides lets a z value be appended directly. For example, x=10 with
        // "1" gives "10 64 1".
        String at = " " + x + " 64 ";
        run("place Steve ae2:drive" + at + "1|place Steve refinedstorage:disk_drive" + at + "-1|place Steve trupemod:storage_bridge" + at + "0"
                + "|place Steve refinedstorage:autocrafter " + (x + 1) + " 64 -1|" + lines + "|tick 40");
        return (StorageBridgeBlockEntity) s.server().overworld().getBlockEntity(new BlockPos(x, 64, 0));
    }

    @Test
    void aeJobUsesAnRsCraftAndRsTaskAnAeJob() {
        // Each pattern turns one ingot into nine nuggets. The RS pattern sits in the autocrafter
        // at x+1, and the AE pattern sits in the provider placed next to the AE drive.
        row(0, "place Steve ae2:pattern_provider 1 64 1|rs 0 64 -1 insert minecraft:iron_ingot 64|ae 0 64 1 insert minecraft:gold_ingot 32"
                + "|rs 1 64 -1 pattern minecraft:iron_ingot 1 minecraft:iron_nugget 9|ae 1 64 1 pattern minecraft:gold_ingot 1 minecraft:gold_nugget 9");
        // Each craft can only be met by the other network's pattern, so both crossings are
        // exercised in one script.
        String out = run("ae 0 64 1 craft minecraft:iron_nugget 9|tick 40|ae 0 64 1 list|rs 0 64 -1 craft minecraft:gold_nugget 9|tick 40|rs 0 64 -1 list");
        // One RS craft (one ingot used), delivered into the AE job; one AE job, its output in RS.
        assertTrue(Stream.of("entregue no CPU: minecraft:iron_nugget +9", "entregue no RS: minecraft:gold_nugget x9", " 63 minecraft:iron_ingot", " 9 minecraft:iron_nugget",
                " 9 minecraft:gold_nugget", " 31 minecraft:gold_ingot").allMatch(out::contains) && !out.contains(" 18 minecraft:iron_nugget"), out);
    }

    @Test
    void launcherPreparesIngredientsForBatchesRoundedDown() throws Exception {
        // Two chained RS patterns: 2 gold ingots give 4 gold nuggets, and 1 iron ingot gives 1
        // gold ingot. Only iron is stocked, so gold ingots must be sub-crafted.
        var host = row(10, "rs 10 64 -1 insert minecraft:iron_ingot 20|rs 11 64 -1 pattern minecraft:gold_ingot 2 minecraft:gold_nugget 4"
                + "|rs 11 64 -1 pattern minecraft:iron_ingot 1 minecraft:gold_ingot 1");
        var nugget = ItemResource.ofItemStack(stack("gold_nugget"));
        // Checks before launching that RS can cover 2 gold ingots. The empty bracket means the
        // status list is still empty.
        assertEquals("true[]", onServer(() -> BridgeRsAutocrafting.canFulfill(host, ItemResource.ofItemStack(stack("gold_ingot")), 2) + "" + host.getRsAutocrafting().getStatuses()));
        // 3 at 4 per batch is one batch (2 ingots sub-crafted); 10 is two batches (4 ingots), not three.
        onServer(() -> BridgeRsCraftLauncher.launchForResource(host, nugget, 3));
        // The listing must end with just iron and gold ingots, so no nuggets were made; the
        // launcher only prepares ingredients.
        String one = run("tick 40|rs 10 64 -1 list");
        onServer(() -> BridgeRsCraftLauncher.launchForResource(host, nugget, 10));
        String two = run("tick 40|rs 10 64 -1 list");
        // Listings are cumulative: iron goes 20 → 18 → 16 and gold ingots go 2 → 4, so two ingots
        // are sub-crafted in each step.
        assertTrue(one.endsWith("] 18 minecraft:iron_ingot, 2 minecraft:gold_ingot\n") && two.endsWith("] 16 minecraft:iron_ingot, 4 minecraft:gold_ingot\n"), one + two);
    }

    @Test
    void guardCancelsRelatedJobsWhenRsCannotCoverWholeCrafts() throws Exception {
        // One ingot in RS and a pattern of 1 ingot to 4 nuggets is the only pattern in this row.
        var host = row(20, "rs 20 64 -1 insert minecraft:iron_ingot 1|rs 21 64 -1 pattern minecraft:iron_ingot 1 minecraft:iron_nugget 4");
        AEKey nugget = AEItemKey.of(stack("iron_nugget")), iron = AEItemKey.of(stack("iron_ingot"));
        // Jobs for the output, an input and gold; 5 missing at 4 per craft is 2 crafts (1 ingot in RS), 4 is one.
        assertEquals("[minecraft:gold_ingot] 3", onServer(() -> {
            var crafting = host.getAeGrid().getCraftingService();
            // A bare plan for one unit of k with empty counters and no patterns. It is enough to
            // give a CPU a job whose crafting key can be read back.
            Consumer<AEKey> job = k -> crafting.submitJob(new CraftingPlan(new GenericStack(k, 1), 0, false, false, new KeyCounter(), new KeyCounter(),
                    new KeyCounter(), Map.of()), null, null, true, IActionSource.empty());
            Stream.of(nugget, iron, AEItemKey.of(stack("gold_ingot"))).forEach(job);
            // Index 0 is the nugget pattern, the only RS pattern placed at this row's autocrafter.
            RsPatternAdapter adapter = host.getAeCraftingProvider().getRsPatterns().get(0);
            BridgeAeCraftGuard.cancelUnfulfillableRequest(host, adapter, nugget, 5);
            // Collected between the two guard calls, so it shows only what the first call left
            // standing.
            String left = crafting.getCpus().stream().map(c -> c.getJobStatus().crafting().what().toString()).toList().toString();
            // The nugget and iron jobs are submitted again, so the second guard call has related
            // jobs it could cancel.
            Stream.of(nugget, iron).forEach(job);
            BridgeAeCraftGuard.cancelUnfulfillableRequest(host, adapter, nugget, 4);
            // After the second call, three CPUs must remain. The resubmitted jobs survive because
            // 4 nuggets need only the one ingot RS holds.
            return left + " " + crafting.getCpus().size();
        }));
    }
}
