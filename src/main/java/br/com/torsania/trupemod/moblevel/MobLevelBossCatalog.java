/*
 * Decides whether a mob counts as a boss by looking up its entity type's registry id and matching
 * it against a fixed set of four ids. isBoss, isBossType and isBossId each narrow to the next
 * step, and each answers false for null input.
 */
package br.com.torsania.trupemod.moblevel;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public final class MobLevelBossCatalog {
    private static final Set<String> BOSS_TYPE_IDS = Set.of(
        "minecraft:wither",
        "minecraft:ender_dragon",
        "minecraft:warden",
        "minecraft:elder_guardian"
    );

    private MobLevelBossCatalog() {
    }

    public static boolean isBoss(Mob mob) {
        if (mob == null) {
            return false;
        }
        return isBossType(mob.getType());
    }

    public static boolean isBossType(EntityType<?> type) {
        if (type == null) {
            return false;
        }
        // Matching uses the full namespaced string, such as "minecraft:wither", so a type missing
        // from the registry is never a boss.
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return id != null && isBossId(id.toString());
    }

    public static boolean isBossId(String typeId) {
        return typeId != null && BOSS_TYPE_IDS.contains(typeId);
    }
}
