/*
 * Opens a conduit face's pattern menu for a player in answer to a serverbound payload. It checks
 * reach, looks up that face's pattern container through TrupeRsStorageNodeData, and opens a
 * TrupeConduitAutocrafterMenu over the container, writing the position and face into the opening
 * buffer for the client.
 */
package br.com.torsania.trupemod.integration.enderio.rsconduit.autocrafter;

import br.com.torsania.trupemod.integration.enderio.rsconduit.TrupeRsStorageNodeData;
import br.com.torsania.trupemod.network.TrupePayloads.OpenConduitAutocrafterPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Serverbound OpenConduitAutocrafter: opens the pattern menu of one conduit face. */
public final class TrupeConduitAutocrafterOpener {
    private TrupeConduitAutocrafterOpener() {
    }

    public static void open(ServerPlayer player, OpenConduitAutocrafterPayload payload) {
        BlockPos pos = payload.pos();
        // The menu's stillValid reach.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0) {
            // A player more than 8 blocks from the block centre (8 squared = 64) is dropped
            // silently.
            return;
        }
        SimpleContainer patterns = TrupeRsStorageNodeData.getAutocrafterInventory(player.level(), pos, payload.face());
        // No pattern container for that face means nothing opens and no reply is sent.
        if (patterns == null) {
            return;
        }
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("Padrões do conduíte");
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inventory, Player p) {
                // The menu receives the container looked up above, along with the same position
                // and face.
                return new TrupeConduitAutocrafterMenu(id, inventory, pos, payload.face(), patterns);
            }
        }, buf -> {
            // The position is written before the face, and the client-side reader must read them
            // in that order.
            buf.writeBlockPos(pos);
            buf.writeEnum(payload.face());
        });
    }
}
