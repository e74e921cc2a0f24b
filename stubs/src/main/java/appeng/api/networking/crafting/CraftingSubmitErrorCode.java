// Stand-in for the host (AE2).
package appeng.api.networking.crafting;

public enum CraftingSubmitErrorCode { MISSING_INGREDIENT }
