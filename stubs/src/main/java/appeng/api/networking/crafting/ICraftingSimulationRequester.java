// Stand-in for the host (AE2).
package appeng.api.networking.crafting;

import appeng.api.networking.security.IActionSource;

public interface ICraftingSimulationRequester {
    IActionSource getActionSource();
}
