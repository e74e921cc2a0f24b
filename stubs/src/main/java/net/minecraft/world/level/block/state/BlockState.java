// Stand-in for the host (Minecraft): a block state: a block and a value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, StateDefinition.Builder<?, ?> definition) {
        this(block, new LinkedHashMap<>());
        definition.properties.forEach(p -> values.put(p, p.getPossibleValues().get(0)));
    }

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }
    public boolean isAir() { return block == Blocks.AIR; }

    /**
     * Does nothing in this stub; in Minecraft it updates the shapes of the neighbouring blocks.
     */
    public void updateNeighbourShapes(Level level, BlockPos pos, int flags) {
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) { throw new IllegalArgumentException("Cannot get property " + property.getName() + " of " + block); }
        return (T) values.get(property);
    }

    /**
     * Builds a new state on each call and never checks the value, unlike Minecraft, which returns
     * a shared state and throws for a value the property does not allow.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        getValue(property);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.entrySet().stream().map(e -> e.getKey().getName() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]")));
    }
}
