package br.com.torsania.trupemod.client.entitynametag;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.moblevel.MobLevelAttachments;
import br.com.torsania.trupemod.moblevel.MobLevelState;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Mob;

/** Mob levels from the join snapshot, by entity id; the synced MOB_LEVEL attachment wins over it. */
public final class EntityNametagClientCache {
    record Entry(int level, boolean buffVariant) {}

    private static final Map<Integer, Entry> ENTRIES = new HashMap<>();

    public static void applySync(String json) {
        ENTRIES.clear();
        try {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("mobs")) {
                JsonObject mob = element.getAsJsonObject();
                String buff = mob.has("buff") ? mob.get("buff").getAsString() : "";
                ENTRIES.put(mob.get("id").getAsInt(), new Entry(mob.get("level").getAsInt(), !buff.isBlank()));
            }
        } catch (RuntimeException error) {
            TrupeMod.LOGGER.warn("EntityNametagSync invalido: {}", error.getMessage());
        }
    }

    /** Null when unknown. */
    static Entry lookup(Mob mob) {
        if (mob.hasData(MobLevelAttachments.MOB_LEVEL)) {
            MobLevelState state = mob.getData(MobLevelAttachments.MOB_LEVEL);
            if (state.initialized()) {
                return new Entry(state.level(), state.hasBuffVariant());
            }
        }
        return ENTRIES.get(mob.getId());
    }
}
