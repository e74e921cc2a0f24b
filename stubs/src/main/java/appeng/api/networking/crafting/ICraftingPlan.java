// Stand-in for the host (AE2).
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.*;
import java.util.Map;

public interface ICraftingPlan {
    GenericStack finalOutput();
    boolean simulation();
    KeyCounter usedItems();
    KeyCounter missingItems();
    Map<IPatternDetails, Long> patternTimes();
}
