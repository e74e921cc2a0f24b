// Stand-in for the host (AE2).
package appeng.api.networking.crafting;

public interface ICraftingCPU {
    boolean isBusy();
    CraftingJobStatus getJobStatus();
    void cancelJob();
}
