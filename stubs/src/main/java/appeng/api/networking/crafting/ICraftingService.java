// Stand-in for the host (AE2).
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.AEKeyFilter;
import com.google.common.collect.ImmutableSet;
import java.util.*;

public interface ICraftingService {
    Collection<IPatternDetails> getCraftingFor(AEKey whatToCraft);
    Set<AEKey> getCraftables(AEKeyFilter filter);
    boolean isRequesting(AEKey what);
    boolean isRequestingAny();
    long getRequestedAmount(AEKey what);
    ImmutableSet<ICraftingCPU> getCpus();
    void refreshNodeCraftingProvider(IGridNode node);
    ICraftingSubmitResult submitJob(ICraftingPlan job, Object requestingMachine, ICraftingCPU target, boolean prioritizePower, IActionSource src);
}
