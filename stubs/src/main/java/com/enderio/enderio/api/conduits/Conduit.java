// Stand-in for the host (Ender IO): a conduit kind (a datapack entry, read by its type's codec).
package com.enderio.enderio.api.conduits;

import com.enderio.enderio.api.conduits.bundle.ConduitBundle;
import com.enderio.enderio.api.conduits.connection.ConnectionReader;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import com.enderio.enderio.api.conduits.connection.path.ConnectionPathPropertyConsumer;
import com.enderio.enderio.api.conduits.network.node.ConduitNode;
import java.util.Set;
import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.BlockCapability;
import org.joml.Vector2i;

public interface Conduit<T extends Conduit<T, U>, U extends ConnectionConfig> extends Comparable<T> {
    ConduitType<T, U> type();
    Component description();
    boolean hasMenu();
    boolean canConnectToConduit(T other);
    boolean canReplaceConduit(T other);
    boolean canConnectToBlock(Level level, ConduitCapabilityAccessor accessor, BlockPos pos, Direction side);
    void onCreated(ConduitNode node, Level level, BlockPos pos, Player player);
    void onRemoved(ConduitNode node, Level level, BlockPos pos);
    void onConnectionsUpdated(ConduitNode node, Level level, BlockPos pos, Set<Direction> sides);
    void collectNodePathProperties(ConduitNode node, ConnectionPathPropertyConsumer consumer);
    <C, X> C proxyCapability(Level level, ConnectionReader reader, ConduitNode node, BlockCapability<C, X> cap, X context);
    int getInventorySize();
    boolean isItemValid(int slot, ItemStack stack);
    Vector2i getInventorySlotPosition(int slot);
    CompoundTag getExtraGuiData(ConduitBundle bundle, ConduitNode node, Direction side);
}
