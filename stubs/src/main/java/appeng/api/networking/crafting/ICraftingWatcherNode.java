// Stand-in for the host (AE2).
package appeng.api.networking.crafting;

import appeng.api.networking.*;
import appeng.api.stacks.AEKey;

public interface ICraftingWatcherNode extends IGridNodeService {
    void updateWatcher(IStackWatcher newWatcher);
    void onRequestChange(AEKey what);
    void onCraftableChange(AEKey what);
}
