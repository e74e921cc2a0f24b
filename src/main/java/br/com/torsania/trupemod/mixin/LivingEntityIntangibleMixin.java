/*
 * Short-circuits isInWall at its head for phasing players and answers false, so a player moving
 * through blocks is not counted as inside one. Every other living entity falls through to the
 * normal check.
 */
package br.com.torsania.trupemod.mixin;

import br.com.torsania.trupemod.playerclass.DeadPathIntangiblePhasing;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mantem jogadores em fase considerados fora de parede.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityIntangibleMixin {

    @Inject(method = "isInWall", at = @At("HEAD"), cancellable = true)
    private void trupemod$notInWallWhenPhasing(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof Player player && DeadPathIntangiblePhasing.shouldPhase(player)) {
            // Setting the return value cancels the rest of isInWall, so the normal block overlap
            // test never runs for this player.
            cir.setReturnValue(false);
        }
    }
}
