/*
 * Answers true from canPlayerFitWithinBlocksAndEntitiesWhen for every pose while
 * DeadPathIntangiblePhasing says the player should phase. Players not phasing get the normal
 * answer.
 */
package br.com.torsania.trupemod.mixin;

import br.com.torsania.trupemod.playerclass.DeadPathIntangiblePhasing;

import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Permite o "fit" do player em qualquer pose enquanto ele esta em fase.
 */
@Mixin(Player.class)
public abstract class PlayerFitIntangibleMixin {

    @Inject(method = "canPlayerFitWithinBlocksAndEntitiesWhen", at = @At("HEAD"), cancellable = true)
    private void trupemod$fitWhenPhasing(Pose pose, CallbackInfoReturnable<Boolean> cir) {
        Player player = (Player) (Object) this;
        if (DeadPathIntangiblePhasing.shouldPhase(player)) {
            // Cancelling here skips the block and entity collision test for the requested pose
            // entirely.
            cir.setReturnValue(true);
        }
    }
}
