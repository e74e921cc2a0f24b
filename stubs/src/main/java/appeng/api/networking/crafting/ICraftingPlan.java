// Stand-in for the host (AE2).
package appeng.api.networking.crafting;

import appeng.api.stacks.KeyCounter;

public interface ICraftingPlan {
    boolean simulation();
    KeyCounter missingItems();
}
