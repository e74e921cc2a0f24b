// Stand-in for the host (NeoForge): a capability looked up on blocks; keeps the providers registered for it.
package net.neoforged.neoforge.capabilities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private static final Map<Identifier, BlockCapability<?, ?>> CAPS = new ConcurrentHashMap<>();
    private final Map<Block, List<ICapabilityProvider<BlockEntity, C, T>>> providers = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T, C> BlockCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        return (BlockCapability<T, C>) CAPS.computeIfAbsent(name, n -> new BlockCapability<>());
    }

    void addProvider(ICapabilityProvider<BlockEntity, C, T> provider, Iterable<Block> blocks) {
        for (Block b : blocks) { providers.computeIfAbsent(b, k -> new CopyOnWriteArrayList<>()).add(provider); }
    }

    /** The first non-null answer of the providers registered for the block at pos. */
    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity be, C context) {
        // Level and pos are ignored here; NeoForge looks up a null state or block entity from
        // them.
        for (ICapabilityProvider<BlockEntity, C, T> p : providers.getOrDefault(state.getBlock(), List.of())) {
            T value = p.getCapability(be, context);
            if (value != null) { return value; }
        }
        return null;
    }
}
