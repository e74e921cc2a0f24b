// Stand-in for the host (NeoForge): an amount of a fluid.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * The amount is fixed here; NeoForge's FluidStack can change it with setAmount, grow and shrink.
 */
public final class FluidStack {
    private final Fluid fluid;
    private final int amount;
    private final DataComponentPatch patch;

    public FluidStack(Fluid fluid, int amount, DataComponentPatch patch) {
        this.fluid = fluid;
        this.amount = amount;
        this.patch = patch;
    }

    public boolean isEmpty() { return fluid == Fluids.EMPTY || amount <= 0; }
    public Fluid getFluid() { return fluid; }
    public DataComponentPatch getComponentsPatch() { return patch; }
}
