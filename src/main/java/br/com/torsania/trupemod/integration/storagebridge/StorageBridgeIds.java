/*
 * Holds the storage_bridge registry name and its trupemod identifier, which the bootstrap uses to
 * register block, item and entity type.
 */
package br.com.torsania.trupemod.integration.storagebridge;

import net.minecraft.resources.Identifier;

public final class StorageBridgeIds {

    public static final String BLOCK_NAME = "storage_bridge";
    public static final Identifier BLOCK_ID = Identifier.fromNamespaceAndPath("trupemod", BLOCK_NAME);

    private StorageBridgeIds() {
    }
}
