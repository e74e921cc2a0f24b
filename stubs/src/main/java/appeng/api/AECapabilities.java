// Stand-in for the host (AE2).
package appeng.api;

import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.storage.MEStorage;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class AECapabilities {
    public static final BlockCapability<IInWorldGridNodeHost, Void> IN_WORLD_GRID_NODE_HOST = BlockCapability.create(
            Identifier.fromNamespaceAndPath("ae2", "inworld_gridnode_host"), IInWorldGridNodeHost.class, Void.class);
    public static final BlockCapability<MEStorage, Direction> ME_STORAGE = BlockCapability.create(
            Identifier.fromNamespaceAndPath("ae2", "me_storage"), MEStorage.class, Direction.class);
}
