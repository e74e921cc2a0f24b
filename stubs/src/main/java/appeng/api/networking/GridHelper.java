// Stand-in for the host (AE2).
package appeng.api.networking;

import appeng.me.Grid;
import java.util.function.Consumer;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class GridHelper {
    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<T> listener) { return new Grid.Node<>(owner, listener); }

    /** On the next server tick, unless the block entity is gone. */
    public static <T extends BlockEntity> void onFirstTick(T blockEntity, Consumer<? super T> callback) {
        Grid.onNextTick(() -> {
            if (!blockEntity.isRemoved()) { callback.accept(blockEntity); }
        });
    }
}
