package br.com.torsania.trupemod.integration.storagebridge.rs;

import com.refinedmods.refinedstorage.api.network.impl.node.externalstorage.ExternalStorageNetworkNode;

/**
 * The bridge's main RS node: an external storage whose provider is the AE2 grid (primary bridge)
 * or the empty mirror.
 */
public class StorageBridgeNetworkNode extends ExternalStorageNetworkNode {
    /** Default: RS energy the bridge node draws per tick. */
    private static final long ENERGY_USAGE = 1L;

    public StorageBridgeNetworkNode() {
        super(ENERGY_USAGE, System::currentTimeMillis);
    }
}
