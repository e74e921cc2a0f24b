/*
 * Checks mob level rules directly on mobs that are created from the entity registry but never
 * added to the level. It checks that applying a level replaces earlier bonuses, how buff donors
 * are rolled and applied, which mobs count as bosses, and which mobs may get levels. A single
 * server session opened in start backs all entity creation.
 */
package br.com.torsania.trupemod.moblevel;

import static org.junit.jupiter.api.Assertions.*;

import host.Launcher;
import host.Sessions;
import java.nio.file.Path;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Level, boss, eligibility and donor rules. */
class MobLevelRulesTest {
    static Launcher s;

    /**
     * Monster carrying the zombie's entity type plus an owner slot that the test sets, so
     * eligibility can be checked with and without an owner.
     */
    static class Pet extends Monster implements OwnableEntity {
        LivingEntity owner;
        /**
         * Reuses the zombie's entity type through an unchecked cast. It needs the session from
         * start, so it can only be built inside a test.
         */
        @SuppressWarnings("unchecked") Pet() { super((EntityType<Monster>) mob("zombie").getType(), s.server().overworld()); }
        public LivingEntity getOwner() { return owner; }
    }

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        s = Sessions.open(dir, "server", null);
        s.run("join Steve");
    }

    @AfterAll
    static void stop() { s.close(); }

    static Mob mob(String id) {
        return (Mob) BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace(id)).create(s.server().overworld(), EntitySpawnReason.COMMAND);
    }

    /**
     * Formats max and current health, attack damage and knockback resistance as one string so a
     * state is asserted in one comparison.
     */
    static String hp(Mob m) {
        return m.getMaxHealth() + "/" + m.getHealth() + " " + m.getAttributeValue(Attributes.ATTACK_DAMAGE) + " " + m.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
    }

    @Test
    void reapplyReplacesBonusesKeepsRatioSkipsNegative() {
        Mob z = mob("zombie");
        MobLevelApplier.apply(z, 10);
        MobLevelApplier.apply(z, 10);
        // Level 10 applied twice still gives 20×1.5 = 30 health and 3×1.5 = 4.5 attack, so bonuses
        // replace each other rather than stack.
        assertEquals("30.0/30.0 4.5 0.0", hp(z));
        z.setHealth(15);
        MobLevelApplier.apply(z, 20);
        // 15/30 health becomes 20/40 at level 20, keeping the 50% ratio. Knockback resistance
        // appears at this level.
        assertEquals("40.0/20.0 6.0 0.3", hp(z));
        MobLevelApplier.apply(z, 30, true);
        MobLevelApplier.apply(z, -1);
        // The -1 call changes nothing, and the level-30 call left current health at 20 instead of
        // scaling it.
        assertEquals("50.0/20.0 7.5 0.3", hp(z));
        z.setHealth(0.1F);
        MobLevelApplier.apply(z, 0);
        // 0.1/50 health scaled to 20 max would be 0.04, but it ends at 1.0.
        assertEquals("20.0/1.0 3.0 0.0", hp(z));
        MobLevelBuffVariants.apply(z, 10, "minecraft:zombie");
        MobLevelBuffVariants.apply(z, 10, "minecraft:zombie");
        // Applying the zombie donor twice at level 10 gives 24 both times, so variant bonuses do
        // not stack either.
        assertEquals(24, z.getMaxHealth());
        MobLevelBuffVariants.apply(z, 10, "");
        assertEquals(20, z.getMaxHealth());
    }

    @Test
    void fourPercentGetADonorNeverBossesNorOwnType() {
        var donors = new java.util.HashSet<String>();
        int hits = 0;
        Mob z = mob("zombie");
        Mob w = mob("wither");
        for (int i = 0; i < 20000; i++) {
            hits += MobLevelBuffVariants.rollDonor(z).map(donors::add).isPresent() ? 1 : 0;
            assertTrue(MobLevelBuffVariants.rollDonor(w).isEmpty());
        }
        // Out of 20000 rolls, 680–920 hits bracket 4% (800). Exactly 13 distinct donors appear,
        // and the mob's own type is never among them.
        assertTrue(hits > 680 && hits < 920 && donors.size() == 13 && !donors.contains("minecraft:zombie"));
        assertTrue(MobLevelBossCatalog.isBoss(w) && MobLevelHandler.isEligible(w));
        assertFalse(MobLevelBossCatalog.isBoss(z) || MobLevelHandler.isEligible(mob("cow")));
        Pet pet = new Pet();
        assertTrue(MobLevelHandler.isEligible(pet));
        pet.owner = s.server().getPlayerList().getPlayerByName("Steve");
        // Once a player is its owner, the same monster is no longer eligible.
        assertFalse(MobLevelHandler.isEligible(pet));
    }
}
