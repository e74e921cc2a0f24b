// Stand-in for the host (AE2): no pattern item exists here, so nothing is encoded.
package appeng.api.crafting;

import appeng.api.stacks.GenericStack;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class PatternDetailsHelper {
    private PatternDetailsHelper() {
    }

    public static ItemStack encodeProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) { return ItemStack.EMPTY; }

    public static IPatternDetails decodePattern(ItemStack stack, Level level) { return null; }
}
