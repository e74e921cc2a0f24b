package br.com.torsania.trupemod.integration.enderio.rsconduit;

import net.minecraft.resources.Identifier;

/** Identificadores do conduit RS do EnderIO. */
public final class TrupeRsStorageIds {

    /** Ender IO registry name. */
    public static final String CONDUIT_NAME = "rs_storage_conduit";

    /** Nome do tipo da ConnectionConfig no registry EIO. */
    public static final String CONNECTION_CONFIG_NAME = "rs_storage";

    /** Nome do NodeDataType (dados por nó). */
    public static final String NODE_DATA_NAME = "rs_storage";

    /** Textura do cabo (assets/trupemod/textures/block/conduit/rs_storage_conduit.png). */
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "trupemod", "block/conduit/" + CONDUIT_NAME);

    /**
     * Holds constants only; the private constructor keeps it from being instantiated.
     */
    private TrupeRsStorageIds() {}
}
