// Stand-in for the host (AE2).
package appeng.api.stacks;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class AEFluidKey extends AEKey {
    private static final AEKeyType TYPE = new AEKeyType(8000);
    private final Fluid fluid;

    private AEFluidKey(Fluid fluid) { this.fluid = fluid; }

    /**
     * Only the fluid is kept and its components are dropped; AE2 fluid keys keep components.
     */
    public static AEFluidKey of(FluidStack stack) { return stack.isEmpty() ? null : new AEFluidKey(stack.getFluid()); }

    public FluidStack toStack(int amount) { return new FluidStack(fluid, amount, DataComponentPatch.EMPTY); }

    @Override public AEKeyType getType() { return TYPE; }
    @Override public boolean equals(Object o) { return o instanceof AEFluidKey k && k.fluid == fluid; }
    @Override public int hashCode() { return fluid.hashCode(); }
    @Override public String toString() { return fluid.toString(); }
}
