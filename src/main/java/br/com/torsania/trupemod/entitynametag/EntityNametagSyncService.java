/*
 * Sends a joining player one snapshot of the nearby mobs that carry an initialized MOB_LEVEL
 * attachment, as a JSON payload of entity id, level and buff source id. onPlayerJoin and
 * onPlayerLeave share the SYNCED set of player UUIDs: a join sends only if the UUID was not
 * already present, and leaving removes it so the next join sends again.
 */
package br.com.torsania.trupemod.entitynametag;

import static br.com.torsania.trupemod.api.SiteJson.obj;

import br.com.torsania.trupemod.moblevel.MobLevelAttachments;
import br.com.torsania.trupemod.moblevel.MobLevelState;
import br.com.torsania.trupemod.network.TrupePayloads;

import com.google.gson.JsonArray;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.network.PacketDistributor;

/** On join, sends the leveled mobs around the player (later changes travel in the synced MOB_LEVEL attachment). */
public final class EntityNametagSyncService {
    /** Default: mobs within 128 blocks go into the snapshot. */
    private static final double SNAPSHOT_RADIUS = 128.0D;

    /**
     * A UUID stays here from the join that sent its snapshot until onPlayerLeave, so a second join
     * in between sends nothing.
     */
    private static final Set<UUID> SYNCED = ConcurrentHashMap.newKeySet();

    public static void onPlayerJoin(ServerPlayer player) {
        // add returns false for a UUID already present, which ends the call before any scan.
        if (!SYNCED.add(player.getUUID())) {
            return;
        }
        JsonArray mobs = new JsonArray();
        for (Entity entity : player.level().getAllEntities()) {
            // Distance is compared squared: 128 * 128 = 16384, so a mob 100 blocks away (10000) is
            // kept and one 130 blocks away (16900) is skipped.
            if (!(entity instanceof Mob mob) || !mob.hasData(MobLevelAttachments.MOB_LEVEL)
                || mob.distanceToSqr(player) > SNAPSHOT_RADIUS * SNAPSHOT_RADIUS) {
                continue;
            }
            MobLevelState state = mob.getData(MobLevelAttachments.MOB_LEVEL);
            // A mob that has the attachment but is not yet initialized is left out.
            if (!state.initialized()) {
                continue;
            }
            mobs.add(obj("id", mob.getId(), "level", state.level(), "buff", state.buffSourceId()));
        }
        // The array is wrapped under "mobs" and sent as a JSON string; an empty array is still
        // sent when no mob qualifies.
        PacketDistributor.sendToPlayer(player, new TrupePayloads.EntityNametagSyncPayload(obj("mobs", mobs).toString()));
    }

    public static void onPlayerLeave(ServerPlayer player) {
        SYNCED.remove(player.getUUID());
    }
}
