// Stand-in for the host (AE2).
package appeng.api.crafting;

import appeng.api.stacks.*;
import java.util.List;
import net.minecraft.world.level.Level;

public interface IPatternDetails {
    AEItemKey getDefinition();
    IInput[] getInputs();
    List<GenericStack> getOutputs();

    default GenericStack getPrimaryOutput() { return getOutputs().get(0); }

    interface IInput {
        GenericStack[] getPossibleInputs();

        long getMultiplier();

        boolean isValid(AEKey input, Level level);
    }
}
