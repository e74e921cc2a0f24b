/*
 * Exercises the RS storage conduit in one client session with ae2, refinedstorage and enderio
 * loaded. Each world test builds its own line at separate coordinates with host commands,
 * configures connections by clicking their screens, ticks, and then lists drive and chest
 * contents. The last three tests call the connection config record, the node data codec and the
 * autocrafter menu directly, without building a line.
 */
package br.com.torsania.trupemod.integration.enderio.rsconduit;

import static org.junit.jupiter.api.Assertions.*;

import br.com.torsania.trupemod.integration.enderio.rsconduit.autocrafter.TrupeConduitAutocrafterMenu;
import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.api.conduits.screen.RegisterConduitScreenTypesEvent;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import host.*;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.*;
import net.minecraft.core.*;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.*;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Client JVM with ae2, refinedstorage, enderio; a conduit line per test. */
class TrupeRsStorageConduitTest {
    /**
     * The leading space lets it be appended straight after a conduit command's coordinates.
     */
    static final String C = " trupemod:rs_storage_conduit";
    @TempDir
    static Path dir;
    static Launcher s;

    @BeforeAll
    static void open() throws Exception {
        s = Sessions.open(dir, "client", null, "--mods", "ae2,refinedstorage,enderio");
        s.run("join Steve");
    }

    @AfterAll
    static void close() { s.close(); }

    /**
     * Runs each command in order and joins their outputs, so one assertion can cover a whole
     * sequence.
     */
    static String run(String... lines) { return Stream.of(lines).map(s::run).collect(Collectors.joining()); }

    static ItemStack stack(String id) { return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id))); }

    @Test
    void chestToRs64PerCycleInsertOnlyExports() {
        run("place Steve refinedstorage:disk_drive 10 64 0", "conduit 11 64 0" + C, "conduit 12 64 0" + C, "chest 12 64 1 minecraft:cobblestone 128", "tick 21");
        // One cycle moved 64 of the 128 cobblestone: 64 in the RS drive and 64 left in chest slot
        // 1.
        assertEquals("[rs 10,64,0] 64 minecraft:cobblestone\n[chest 12, 64, 1]  1:64 minecraft:cobblestone\n", run("rs 10 64 0 list", "chest 12 64 1"));
        // Clicking 2 on the chest-side connection turns extraction off, shown as "Extrair: não";
        // the next cycle exports the 64 out of RS and back into chest slot 0.
        String out = run("open Steve 12 64 0 south", "click 2", "tick 21", "screen", "rs 10 64 0 list", "chest 12 64 1");
        assertTrue(out.contains("Extrair: não") && out.endsWith("(empty)\n[chest 12, 64, 1]  0:64 minecraft:cobblestone 1:64 minecraft:cobblestone\n"), out);
        // a signal needed, then self feed on: the chest feeds itself
        assertEquals("[rs 10,64,0] (empty)\n".repeat(2), run("click 7", "click 2", "tick 21", "rs 10 64 0 list", "click 5", "click 7", "tick 21", "rs 10 64 0 list"));
    }

    @Test
    void exportReachesEntriesPastTheScanCap() {
        // Registers 49 extra item types named t:i plus their index.
        for (int i = 0; i < 49; i++) { Registry.register(BuiltInRegistries.ITEM, Identifier.parse("t:i" + i), new Item(new Item.Properties())); }
        // The chest gets one t:i48 in slot 0 and 1664 cobblestone, which is 26 stacks of 64;
        // clicking 2 makes the connection insert-only.
        run("place Steve refinedstorage:disk_drive 30 64 0", "place Steve ae2:drive 32 64 0", "conduit 31 64 0" + C, "chest 31 64 1 t:i48 1",
                "chest 31 64 1 minecraft:cobblestone 1664", "open Steve 31 64 0 south", "click 2", "key esc");
        // Both storages get one of each of the 49 types, so t:i48 is the last entry in each.
        IntStream.range(0, 49).forEach(i -> run("rs 30 64 0 insert t:i" + i + " 1", "ae 32 64 0 insert t:i" + i + " 1"));
        // Slot 0 ends with 3: the chest's own one plus one exported from each storage.
        assertTrue(run("tick 41", "chest 31 64 1").contains(" 0:3 t:i48 "));
    }

    @Test
    void chestToChestByPriorityFilterStops() {
        run("place Steve refinedstorage:disk_drive 20 64 0", "conduit 21 64 0" + C, "conduit 22 64 0" + C, "conduit 23 64 0" + C, "chest 21 64 1",
                "chest 22 64 1", "chest 23 64 1", "open Steve 21 64 0 south", "click 1", "open Steve 22 64 0 south", "click 2", "type 3 5",
                "open Steve 23 64 0 south", "click 2", "key esc", "conduit 21 64 0 south filter extract minecraft:cobblestone",
                "chest 21 64 1 minecraft:cobblestone 10", "chest 21 64 1 minecraft:diamond 3", "tick 21");
        // Stripping the bracketed headers leaves only contents: the 10 cobblestone stay in the
        // first chest, the 3 diamonds reach the second, and the third chest and RS stay empty.
        assertEquals("]  0:10 minecraft:cobblestone\n]  0:3 minecraft:diamond\n] \n] (empty)\n",
                run("chest 21 64 1", "chest 22 64 1", "chest 23 64 1", "rs 20 64 0 list").replaceAll("\\[[^\\]]+", ""));
    }

    @Test
    void screensAutocrafterPatternAndCraft() {
        // The conduit type must have a registered screen type, and the node data type must exist.
        assertTrue(RegisterConduitScreenTypesEvent.TYPES.containsKey(EnderIORegistries.CONDUIT_TYPE.getValue(Identifier.parse(C.strip())))
                && EnderIORegistries.CONDUIT_NODE_DATA_TYPE.getValue(Identifier.parse("trupemod:rs_storage")) != null);
        run("place Steve refinedstorage:disk_drive 0 64 3", "conduit 1 64 3" + C, "conduit 2 64 3" + C, "furnace 2 64 2", "open Steve 1 64 3 west",
                "click 2", "open Steve 2 64 3 north", "click 1", "click 2", "rs 0 64 3 insert minecraft:cobblestone 5");
        // With no pattern installed yet, crafting 2 stone fails.
        assertTrue(run("rs 0 64 3 craft minecraft:stone 2").contains("missing resources"));
        // Makes a cobblestone-to-stone pattern in Steve's inventory, shift-clicks slot 81 into the
        // autocrafter, reopens it and scrolls, then crafts.
        String out = run("click 4", "scroll 3", "pattern Steve minecraft:cobblestone 1 minecraft:stone 1", "shift Steve 81", "open Steve 2 64 3 north",
                "click 4", "screen", "scroll 3", "screen", "key esc",
                "rs 0 64 3 craft minecraft:stone 2", "tick 70", "rs 0 64 3 list");
        // After the craft runs, 2 of the 5 cobblestone have become 2 stone.
        assertTrue(out.contains("conduíte (NORTH)") && out.indexOf("Linha 4") > 0 && out.indexOf("Linha 4") < out.indexOf("(8,18 16x16) 1x") && out.endsWith("3 minecraft:cobblestone, 2 minecraft:stone\n"), out);
    }

    @Test
    void configDefaultsReconnectAndClamp() {
        var d = TrupeRsStorageConnectionConfig.DEFAULT;
        // canExtract is true even when given a predicate that always returns false.
        assertTrue(d.isInsert() && d.isExtract() && d.priority() == 0 && d.canExtract(c -> false));
        var off = (TrupeRsStorageConnectionConfig) d.withPriority(12000).disconnected();
        var on = (TrupeRsStorageConnectionConfig) off.reconnected();
        // Priorities clamp to plus or minus 9999, and reconnecting restores insert and extract
        // while keeping the clamped priority.
        assertTrue(!off.isInsert() && !off.isExtract() && on.isInsert() && on.isExtract() && on.priority() == 9999 && d.withPriority(-20000).priority() == -9999);
    }

    @Test
    void patternsPersistBadEntriesDropped() {
        var data = new TrupeRsStorageNodeData();
        ItemStack pattern = stack("refinedstorage:pattern");
        // An empty custom data component on the pattern is encoded as {}.
        pattern.set(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        data.getOrCreateAutocrafterInventory(Direction.UP).setItem(7, pattern);
        data.getOrCreateAutocrafterInventory(Direction.DOWN);
        String json = TrupeRsStorageNodeData.PERSISTENCE_CODEC.codec().encodeStart(JsonOps.INSTANCE, data).getOrThrow().toString();
        // The empty DOWN inventory is left out of the encoded JSON; only UP, with slot 7, appears.
        assertEquals("{\"autocrafterInventories\":{\"UP\":[{\"s\":7,\"i\":{\"id\":\"refinedstorage:pattern\",\"count\":1,\"custom_data\":{}}}]}}", json);
        var back = TrupeRsStorageNodeData.PERSISTENCE_CODEC.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(
                json.replace("]}}", ",{\"s\":256,\"i\":{\"id\":\"minecraft:stone\",\"count\":1}}],\"SIDEWAYS\":[]}}"))).getOrThrow();
        assertTrue(back.getAutocrafterInventories().keySet().equals(Set.of(Direction.UP)) && back.hasAnyPattern());
    }

    @Test
    void menuTakesPatternsWithinEightBlocks() {
        var p = s.server().getPlayerList().getPlayerByName("Steve");
        var menu = new TrupeConduitAutocrafterMenu(9, p.getInventory(), new BlockPos(0, 64, 9), Direction.NORTH, new SimpleContainer(256));
        // Slot 0 accepts a pattern but not stone.
        assertTrue(!menu.slots.get(0).mayPlace(stack("minecraft:stone")) && menu.slots.get(0).mayPlace(stack("refinedstorage:pattern")));
        // stillValid is false for Steve when the menu sits at 0,64,9.
        assertFalse(menu.stillValid(p));
    }
}
