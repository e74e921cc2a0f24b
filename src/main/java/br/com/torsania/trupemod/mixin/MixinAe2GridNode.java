package br.com.torsania.trupemod.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Quando o owner do node eh um {@code TrupeRsStorageNodeData}, retornamos
 * {@code Integer.MAX_VALUE} direto em {@code GridNode#getMaxChannels()},
 * sem limite de channels.
 */
@Mixin(targets = "appeng.me.GridNode", remap = false)
public abstract class MixinAe2GridNode {
    @Shadow public abstract Object getOwner();

    @Inject(method = "getMaxChannels", at = @At("HEAD"), cancellable = true)
    private void trupeInfiniteChannels(CallbackInfoReturnable<Integer> cir) {
        Object owner = this.getOwner();
        // A node without an owner keeps its normal channel limit.
        if (owner == null) return;
        // The owner is matched by class name string, so no compile-time reference is needed. If
        // that class is renamed or moved, the check no longer matches.
        if ("br.com.torsania.trupemod.integration.enderio.rsconduit.TrupeRsStorageNodeData".equals(owner.getClass().getName())) {
            cir.setReturnValue(Integer.MAX_VALUE);
        }
    }
}
