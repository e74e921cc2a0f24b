// Stand-in for the host (AE2).
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.storage.IStorageService;

public interface IGrid {
    IStorageService getStorageService();
    ICraftingService getCraftingService();
}
