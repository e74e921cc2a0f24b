// Stand-in for the host (AE2).
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.*;
import appeng.api.stacks.*;
import java.util.*;

public interface ICraftingProvider extends IGridNodeService {
    List<IPatternDetails> getAvailablePatterns();
    boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder);
    boolean isBusy();

    default Set<AEKey> getEmitableItems() { return Set.of(); }

    /** Nothing to refresh: the grid here reads the patterns on every query. */
    static void requestUpdate(IManagedGridNode node) {
    }
}
