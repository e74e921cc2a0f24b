// Stand-in for the host (AE2).
package appeng.api.networking;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface IManagedGridNode {
    <T extends IGridNodeService> IManagedGridNode addService(Class<T> serviceClass, T service);
    IManagedGridNode setTagName(String tagName);
    IManagedGridNode setIdlePowerUsage(double usagePerTick);
    IManagedGridNode setInWorldNode(boolean accessible);
    IManagedGridNode setFlags(GridFlags... flags);
    void create(Level level, BlockPos pos);
    void destroy();
    boolean isReady();
    boolean hasGridBooted();
    boolean isPowered();
    IGridNode getNode();

    default IGrid getGrid() { return getNode() == null ? null : getNode().getGrid(); }
}
