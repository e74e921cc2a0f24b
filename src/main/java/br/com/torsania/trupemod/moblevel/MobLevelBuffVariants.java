/*
 * Rolls and applies the buff variant of a levelled mob. rollDonor gates on eligibility and a
 * random roll, then picks one donor type id other than the mob's own. apply takes that id, clears
 * old donor traits, adds the donor's traits and a variant bonus, and fits the marker chestplate.
 * hasBuffVariant reads the MOB_LEVEL attachment, while the gear checks look only at what is worn.
 */
package br.com.torsania.trupemod.moblevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Mobs buff rolados por chance baixa (4%, e nunca boss): recebem um doador
 * e os traits desse mob. O peitoral de ferro serve de marcador visual.
 */
public final class MobLevelBuffVariants {
    /**
     * None of these ids is in the boss catalog, so the boss filter in donorsFor removes none of
     * them.
     */
    private static final List<String> DONOR_TYPE_IDS = List.of(
        "minecraft:zombie",
        "minecraft:skeleton",
        "minecraft:creeper",
        "minecraft:spider",
        "minecraft:cave_spider",
        "minecraft:enderman",
        "minecraft:blaze",
        "minecraft:witch",
        "minecraft:phantom",
        "minecraft:pillager",
        "minecraft:vindicator",
        "minecraft:husk",
        "minecraft:stray",
        "minecraft:drowned"
    );

    /**
     * Maps a mob's own type id to its donor array, built on the first request for that id.
     */
    private static final Map<String, String[]> DONORS_BY_TYPE = new HashMap<>();

    private MobLevelBuffVariants() {
    }

    public static boolean canReceive(Mob mob) {
        return MobLevelHandler.isEligible(mob) && !MobLevelBossCatalog.isBoss(mob);
    }

    public static boolean hasBuffVariant(Mob mob) {
        if (mob == null || !mob.hasData(MobLevelAttachments.MOB_LEVEL)) {
            return false;
        }
        return mob.getData(MobLevelAttachments.MOB_LEVEL).hasBuffVariant();
    }

    public static boolean hasBuffGearEquipped(Mob mob) {
        if (mob == null) {
            return false;
        }
        return mob.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE);
    }

    public static Optional<String> rollDonor(Mob mob) {
        if (!canReceive(mob)) {
            return Optional.empty();
        }

        // nextFloat is in [0, 1), so only values below 0.04 go on.
        if (mob.getRandom().nextFloat() >= 0.04F) {
            return Optional.empty();
        }

        Identifier selfId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        // An unregistered type maps to the empty key, which matches no donor, so it gets all 14
        // ids.
        String selfKey = selfId == null ? "" : selfId.toString();
        String[] candidates = donorsFor(selfKey);
        if (candidates.length == 0) {
            return Optional.empty();
        }

        // Each candidate is equally likely; for a zombie, each of the other 13 has a 1 in 13
        // chance.
        return Optional.of(candidates[mob.getRandom().nextInt(candidates.length)]);
    }

    public static void apply(Mob mob, int level, String buffSourceId) {
        // Donor traits are cleared before the checks, so a blank or unparsable source id leaves no
        // donor traits and adds nothing new.
        MobLevelTraits.clearDonorTraits(mob);

        if (mob == null || buffSourceId == null || buffSourceId.isBlank()) {
            return;
        }

        Identifier id = Identifier.tryParse(buffSourceId);
        if (id == null) {
            return;
        }

        // The level is raised to at least 3 before the effective level is taken, so a level 1 mob
        // gets traits as if it were level 3.
        int effectiveLevel = MobLevelConstants.effectiveLevel(Math.max(level, 3));
        MobLevelTraits.applyDonorTraits(mob, id, effectiveLevel);
        MobLevelTraits.applyBuffVariantBonus(mob, effectiveLevel);

        // An iron chestplate already worn is kept as it is, along with its drop chance.
        if (!hasBuffGearEquipped(mob)) {
            equipVariantMarker(mob);
        }
    }

    public static void equipVariantMarker(Mob mob) {
        if (mob == null) {
            return;
        }
        mob.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        // A drop chance of 0 keeps the marker out of loot. Disabling pickup stops the mob swapping
        // it for a found item.
        mob.setDropChance(EquipmentSlot.CHEST, 0.0F);
        mob.setCanPickUpLoot(false);
    }

    /**
     * Any iron chestplate counts, whether or not it was put there as a marker.
     */
    public static boolean isBuffVariantGear(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        return stack.is(Items.IRON_CHESTPLATE);
    }

    // Donor candidates per mob type: every non-boss donor except the mob's own type.
    private static String[] donorsFor(String selfKey) {
        // Two passes: the first counts the matches to size the array, the second fills it in list
        // order. For "minecraft:zombie" the result is the other 13 ids.
        return DONORS_BY_TYPE.computeIfAbsent(selfKey, key -> {
            int count = 0;
            for (String id : DONOR_TYPE_IDS) {
                if (!id.equals(key) && !MobLevelBossCatalog.isBossId(id)) {
                    count++;
                }
            }
            if (count == 0) {
                return new String[0];
            }
            String[] values = new String[count];
            int index = 0;
            for (String id : DONOR_TYPE_IDS) {
                if (!id.equals(key) && !MobLevelBossCatalog.isBossId(id)) {
                    values[index++] = id;
                }
            }
            return values;
        });
    }
}
