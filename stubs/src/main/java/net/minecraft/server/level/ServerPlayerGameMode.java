// Stand-in for the host (Minecraft): a player's block breaking and placing, with NeoForge's block events.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** Posts BlockEvent.BreakEvent; unless cancelled the block becomes air. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        return level.removeBlock(pos, false);
    }

    /** Host: the player places a block (against the one below); posts BlockEvent.EntityPlaceEvent. */
    public boolean placeBlock(BlockPos pos, BlockState state) {
        ServerLevel level = player.level();
        BlockState previous = level.getBlockState(pos);
        level.setBlock(pos, state, 3);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, level.getBlockState(pos.below()), player))
                .isCanceled()) {
            level.setBlock(pos, previous, 3);
            return false;
        }
        return true;
    }
}
