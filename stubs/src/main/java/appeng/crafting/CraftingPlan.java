// Stand-in for the host (AE2): the plan record AE2 builds (the bridge calls its constructor by reflection).
package appeng.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.stacks.*;
import java.util.Map;

public record CraftingPlan(GenericStack finalOutput, long bytes, boolean simulation, boolean multiplePaths, KeyCounter usedItems,
        KeyCounter emittedItems, KeyCounter missingItems, Map<IPatternDetails, Long> patternTimes) implements ICraftingPlan {
}
