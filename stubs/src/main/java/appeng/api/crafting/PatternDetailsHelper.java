// Stand-in for the host (AE2): encodes a processing pattern into a pattern item and decodes it back.
package appeng.api.crafting;

import appeng.api.stacks.*;
import java.util.List;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;

public final class PatternDetailsHelper {
    private static final Item PATTERN = new Item(new Item.Properties());
    private static final DataComponentType<Processing> ENCODED = new DataComponentType<>();

    public static ItemStack encodeProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
        ItemStack stack = new ItemStack(PATTERN);
        // List.copyOf rejects null entries, so a sparse list with gaps throws here, while AE2
        // accepts null gaps in these sparse lists.
        stack.set(ENCODED, new Processing(AEItemKey.of(stack), List.copyOf(sparseInputs), List.copyOf(sparseOutputs)));
        return stack;
    }

    public static IPatternDetails decodePattern(ItemStack stack, Level level) { return stack.get(ENCODED); }

    /** Each input is one key times its amount. */
    private record Processing(AEItemKey getDefinition, List<GenericStack> inputs, List<GenericStack> getOutputs) implements IPatternDetails {
        @Override
        public IInput[] getInputs() {
            return inputs.stream().map(in -> new IInput() {
                @Override public GenericStack[] getPossibleInputs() { return new GenericStack[] {new GenericStack(in.what(), 1)}; }
                @Override public long getMultiplier() { return in.amount(); }
                @Override public boolean isValid(AEKey input, Level level) { return input.equals(in.what()); }
            }).toArray(IInput[]::new);
        }
    }
}
