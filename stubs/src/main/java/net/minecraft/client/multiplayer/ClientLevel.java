// Stand-in for the host (Minecraft): the client's world; with no sync, it shows the integrated server's level.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(server.dimension(), true);
        this.server = server;
    }

    /**
     * Every query reads the server level directly; vanilla's client level keeps its own copy
     * filled from packets.
     */
    @Override public List<? extends Player> players() { return server.players(); }
    @Override public List<Entity> entitySnapshot() { return server.entitySnapshot(); }
    @Override public Entity getEntity(UUID uuid) { return server.getEntity(uuid); }
    @Override public long getGameTime() { return server.getGameTime(); }
    @Override public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }
}
