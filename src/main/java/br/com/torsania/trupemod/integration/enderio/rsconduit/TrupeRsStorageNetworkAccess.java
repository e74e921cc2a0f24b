package br.com.torsania.trupemod.integration.enderio.rsconduit;

import br.com.torsania.trupemod.integration.storagebridge.BridgeCraftContext;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Fachada de baixo nível sobre o StorageNetworkComponent da RS, usando
 * {@code insert(ResourceKey, long, Action, Actor)} / {@code extract(...)} com um {@link Actor} fixo.
 *
 * {@code insert} e {@code extract} rodam dentro de {@code BridgeCraftContext.runRsNativeInsert};
 * {@code insertDirect} vai direto pro storage.
 */
public final class TrupeRsStorageNetworkAccess {

    /** Actor com id estável. */
    public static final Actor ACTOR = () -> "trupemod:rs_storage_conduit";

    /**
     * Static helpers only; not meant to be instantiated.
     */
    private TrupeRsStorageNetworkAccess() {}

    /** O StorageNetworkComponent da Network, ou null se a rede for null. */
    @Nullable
    public static StorageNetworkComponent storageOf(@Nullable Network network) {
        // A null network gives null, which callers check before inserting.
        if (network == null) return null;
        return network.getComponent(StorageNetworkComponent.class);
    }

    /** Quanto cabe no storage (SIMULATE) ou foi inserido (EXECUTE). 0 se storage==null ou stack vazio. */
    public static long insert(@Nullable StorageNetworkComponent storage, ItemStack stack, Action action) {
        // A null storage or empty stack returns 0 without calling RS.
        if (storage == null || stack.isEmpty()) return 0L;
        ResourceKey resource = ItemResource.ofItemStack(stack);
        // Same insert as insertDirect, but run inside BridgeCraftContext.runRsNativeInsert.
        return BridgeCraftContext
                .runRsNativeInsert(() -> storage.insert(resource, stack.getCount(), action, ACTOR));
    }

    /** Insere direto no storage, sem passar pelo BridgeCraftContext. */
    public static long insertDirect(@Nullable StorageNetworkComponent storage, ItemStack stack, Action action) {
        if (storage == null || stack.isEmpty()) return 0L;
        ResourceKey resource = ItemResource.ofItemStack(stack);
        // The requested amount is the stack count; the result can be lower when the storage has
        // less room.
        return storage.insert(resource, stack.getCount(), action, ACTOR);
    }

    /** Quanto foi/iria ser tirado do storage. 0 se storage==null ou amount<=0. */
    public static long extract(@Nullable StorageNetworkComponent storage, ResourceKey resource, long amount, Action action) {
        // A non-positive amount returns 0 without calling the storage.
        if (storage == null || amount <= 0) return 0L;
        return BridgeCraftContext
                .runRsNativeInsert(() -> storage.extract(resource, amount, action, ACTOR));
    }

    /**
     * The template only identifies the item; its count is ignored and amount decides how much is
     * taken.
     */
    public static long extract(@Nullable StorageNetworkComponent storage, ItemStack template, long amount, Action action) {
        if (storage == null || template.isEmpty() || amount <= 0) return 0L;
        return extract(storage, ItemResource.ofItemStack(template), amount, action);
    }
}
