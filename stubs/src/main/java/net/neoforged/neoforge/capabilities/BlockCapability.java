// Stand-in for the host (NeoForge): a capability looked up on blocks; keeps the providers registered for it.
package net.neoforged.neoforge.capabilities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private static final Map<Identifier, BlockCapability<?, ?>> CAPS = new ConcurrentHashMap<>();
    private final Identifier name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> providers = new ConcurrentHashMap<>();

    private BlockCapability(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    @SuppressWarnings("unchecked")
    public static <T, C> BlockCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        return (BlockCapability<T, C>) CAPS.computeIfAbsent(name, n -> new BlockCapability<>(n, typeClass, contextClass));
    }

    public static <T> BlockCapability<T, Direction> createSided(Identifier name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    public Identifier name() { return name; }

    void addProvider(IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block b : blocks) { providers.computeIfAbsent(b, k -> new CopyOnWriteArrayList<>()).add(provider); }
    }

    /** The first non-null answer of the providers registered for the block at pos. */
    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity be, C context) {
        for (IBlockCapabilityProvider<T, C> p : providers.getOrDefault(state.getBlock(), List.of())) {
            T value = p.getCapability(level, pos, state, be, context);
            if (value != null) { return value; }
        }
        return null;
    }
}
