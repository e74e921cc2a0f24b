// Stand-in for the host (Minecraft): the server's world; tick() advances time and every entity.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public List<ServerPlayer> players() {
        // Builds a new list from an entity snapshot on each call, unlike Minecraft, whose
        // players() returns the level's own player list.
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entitySnapshot()) {
            if (e instanceof ServerPlayer p) { out.add(p); }
        }
        return out;
    }

    public Iterable<Entity> getAllEntities() { return entitySnapshot(); }

    /** Host: adds a joining player (posts EntityJoinLevelEvent like any entity). */
    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    /** Host: unloads an entity and loads a copy of what a save keeps; it joins with loadedFromDisk = true. */
    public Entity reloadEntity(Entity old) {
        Entity fresh = old.getType().create(this, EntitySpawnReason.LOAD);
        if (fresh == null) { return old; }
        fresh.setUUID(old.getUUID());
        fresh.setPos(old.position());
        fresh.setCustomName(old.getCustomName());
        fresh.getPersistentData().merge(old.getPersistentData());
        old.attachmentsView().forEach((type, value) -> copyAttachment(type, value, fresh));
        if (old instanceof LivingEntity oldLiving && fresh instanceof LivingEntity freshLiving) {
            freshLiving.restoreSavedState(oldLiving);
        }
        if (old instanceof Projectile oldProjectile && fresh instanceof Projectile freshProjectile) {
            freshProjectile.setOwner(oldProjectile.getOwner());
        }
        old.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        addEntity(fresh, true);
        return fresh;
    }

    @SuppressWarnings("unchecked")
    private static <T> void copyAttachment(AttachmentType<T> type, Object value, Entity to) {
        if (type.mapCodec() == null) { return; }
        Codec<T> codec = type.mapCodec().codec();
        JsonElement saved = codec.encodeStart(JsonOps.INSTANCE, (T) value).getOrThrow();
        to.setData(type, codec.parse(JsonOps.INSTANCE, saved).getOrThrow());
    }

    /** Host: one game tick. */
    public void tick() {
        // Only advances game time and ticks the entities and block entities, while Minecraft's
        // level tick also runs weather, day time, chunks and more.
        gameTime++;
        for (Entity e : entitySnapshot()) {
            if (!e.isRemoved()) { e.tick(); }
        }
        tickBlockEntities();
    }
}
