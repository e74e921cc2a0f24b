/*
 * Runs client sessions through text commands to check mob levels end to end. mobs parses the
 * "mobs" listing into M records, and lost reads how much health the player lost from a hit's
 * output. Each test opens its own session in the per-test directory. Tests cover random levels and
 * donors on spawn, keeping a level across reload, arrow piercing, the head bar, and the SQLite
 * store opened at start and closed at stop.
 */
package br.com.torsania.trupemod.moblevel;

import static org.junit.jupiter.api.Assertions.*;

import host.Launcher;
import host.Sessions;
import java.nio.file.*;
import java.util.List;
import java.util.regex.*;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mob level jobs as typed at the start command. */
class MobLevelTest {
    /**
     * One parsed listing line. chest is true when the line shows an iron chestplate.
     */
    record M(int id, float hp, float max, int level, String buff, boolean chest) {}

    @TempDir
    Path dir;

    /**
     * The pattern needs the mob_level tag with "initialized":true and keys in this exact order.
     * Lines without it are skipped, so size checks also prove that every mob was tagged.
     */
    static List<M> mobs(Launcher s, String type) {
        return Pattern.compile("#(\\d+)] minecraft:" + type + " \\S+ health ([\\d.]+)/([\\d.]+) trupemod:mob_level="
                + "\\{\"level\":(\\d+),\"initialized\":true,\"buff_source\":\"([^\"]*)\"}( wears minecraft:iron_chestplate)?")
                .matcher(s.run("mobs")).results().map(r -> new M(Integer.parseInt(r.group(1)), Float.parseFloat(r.group(2)),
                        Float.parseFloat(r.group(3)), Integer.parseInt(r.group(4)), r.group(5), r.group(6) != null)).toList();
    }

    /**
     * Takes the first "health A/20.0 -> B/" match and returns A−B. It assumes the player's max
     * health is 20. With no match, group throws IllegalStateException.
     */
    static float lost(String hit) {
        var m = Pattern.compile("Steve: health ([\\d.]+)/20.0 -> ([\\d.]+)/").matcher(hit);
        m.find();
        return Float.parseFloat(m.group(1)) - Float.parseFloat(m.group(2));
    }

    @Test
    void zombiesGetLevelsRareDonorsAndKeepThemOnReload() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", null)) {
            s.run("join Steve");
            s.run("spawn zombie 20");
            List<M> zs = mobs(s, "zombie");
            assertEquals(20, zs.size());
            for (M z : zs) {
                // Every zombie has a level, full health, and a chestplate exactly when it has a
                // donor. Without a donor, max health is 20×(1+0.05×level); level 4 gives 24.
                assertTrue(z.level() > 0 && z.hp() == z.max() && z.buff().isEmpty() != z.chest()
                        && (z.chest() || Math.abs(20 * (1 + 0.05 * z.level()) - z.max()) < 0.01), "" + z);
            }
            M z = zs.stream().filter(m -> !m.chest()).findFirst().orElseThrow();
            // Attack scales the same way: a level-4 zombie should take 3×1.2 = 3.6 from the
            // player.
            assertEquals(3 * (1 + 0.05 * z.level()), lost(s.run("attack #" + z.id() + " Steve")), 0.01);
            s.run("attack Steve #" + z.id());
            M hurt = mobs(s, "zombie").get(zs.indexOf(z));
            s.run("reload #" + z.id());
            // The reloaded mob is listed last under a new id, which must be above 22.
            M back = mobs(s, "zombie").getLast();
            assertTrue(hurt.hp() < hurt.max() && back.id() > 22 && back.level() == z.level() && back.max() == z.max(), back.toString());
            // The damaged health ratio must survive the reload.
            assertEquals(hurt.hp() / hurt.max(), back.hp() / back.max(), 0.001);

            s.run("spawn zombie 2000");
            List<M> donors = mobs(s, "zombie").stream().filter(m -> !m.buff().isEmpty()).toList();
            // With around 80 donors expected at 4% of 2000, the bounds are wide to allow
            // randomness.
            assertTrue(donors.size() > 40 && donors.size() < 130, donors.size() + "");
            assertTrue(donors.stream().allMatch(m -> m.chest() && !m.buff().equals("minecraft:zombie")), donors.toString());
            s.run("spawn wither 300");
            // Every boss gets a level but never a donor.
            assertEquals(300, mobs(s, "wither").stream().filter(m -> m.level() > 0 && m.buff().isEmpty()).count());
        }
    }

    @Test
    void level18SkeletonArrowPiercesArmour() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", null)) {
            s.run("join Steve");
            s.run("equip Steve chest minecraft:iron_chestplate");
            s.run("spawn skeleton 1 18");
            s.run("spawn skeleton 1 1");
            // The blaze carries a ready-made level tag with a donor, and is only checked for full
            // health below.
            s.run("spawn blaze 1 {\"trupemod:mob_level\":{\"level\":12,\"initialized\":true,\"buff_source\":\"minecraft:zombie\"}}");
            assertTrue(Stream.of("skeleton", "blaze").flatMap(t -> mobs(s, t).stream()).allMatch(m -> m.hp() == m.max()));
            String hi = s.run("shoot #" + mobs(s, "skeleton").get(0).id() + " Steve");
            String lo = s.run("shoot #" + mobs(s, "skeleton").get(1).id() + " Steve");
            // How much of the 4 damage the armour absorbed from the level-1 shot.
            float blocked = 4 - lost(lo);
            assertTrue(hi.contains("trupemod_pierce_arrow:1b") && !lo.contains("pierce") && blocked > 0.5F, hi + lo);
            // The level-18 arrow bypasses 20% of that absorption. If armour blocked 1.0, the high
            // shot must cost 0.2 more health.
            assertEquals(blocked * 0.2F, lost(hi) - lost(lo), 0.001);
        }
    }

    @Test
    void headbarShowsSyncedLevel() throws Exception {
        try (Launcher s = Sessions.open(dir, "client", null)) {
            s.run("join Steve");
            s.run("spawn zombie 3");
            for (M m : mobs(s, "zombie")) {
                s.run("look #" + m.id());
                String hud = s.run("hud");
                // The head bar label must carry the synced level, as in "[Nv. 3] Zombie".
                assertTrue(hud.contains("\"[Nv. " + m.level() + "] Zombie"), hud);
            }
        }
    }

    @Test
    void startPurgesStoreAndStopClosesIt() throws Exception {
        // The write-ahead file exists only while the store is open.
        Path wal = dir.resolve("config/trupemod/trupe-mob-levels.sqlite-wal");
        try (Launcher s = Sessions.open(dir, "client", null)) {
            s.run("spawn zombie 2");
            s.run("reload #" + mobs(s, "zombie").get(0).id());
            assertTrue(Files.exists(wal));
        }
        // Closing the session must also close the store, which removes the WAL file.
        assertFalse(Files.exists(wal), "store left open after stop");
        try (Launcher s = Sessions.open(dir, "client", null)) {
            // The second start purges old records and reports 0 removed.
            assertTrue(s.run("").contains("MobLevel SQLite: 0 registro(s) antigo(s) removido(s)."));
        }
    }
}
