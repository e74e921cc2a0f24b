// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.conduits.screen;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public interface ConduitMenuDataAccess<U> {
    BlockPos getBlockPos();
    CompoundTag getExtraGuiData();
    U getConnectionConfig();
    void updateConnectionConfig(Function<U, U> change);
}
