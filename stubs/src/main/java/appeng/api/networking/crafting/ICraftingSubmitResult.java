// Stand-in for the host (AE2).
package appeng.api.networking.crafting;

public interface ICraftingSubmitResult {
    CraftingSubmitErrorCode errorCode();

    default boolean successful() { return errorCode() == null; }
}
