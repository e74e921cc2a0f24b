/*
 * Replaces the result of getVisibilityPercent with 0.0 whenever TuathaSombraStealth reports an
 * active sombra effect. The observing entity passed in plays no part in the decision.
 */
package br.com.torsania.trupemod.mixin;

import br.com.torsania.trupemod.playerclass.TuathaSombraStealth;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Com o efeito de sombra ativo, a visibilidade da entidade fica zerada.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntitySombraMixin {

    /**
     * Injected at RETURN rather than HEAD, so the normal computation still runs. Its value is kept
     * unless the effect is active.
     */
    @Inject(method = "getVisibilityPercent", at = @At("RETURN"), cancellable = true)
    private void trupe$fullSombraHide(Entity lookingEntity, CallbackInfoReturnable<Double> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (TuathaSombraStealth.hasActiveSombraEffect(self)) {
            cir.setReturnValue(0.0);
        }
    }
}
