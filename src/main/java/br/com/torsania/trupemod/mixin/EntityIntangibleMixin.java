/*
 * For a player that DeadPathIntangiblePhasing says should phase, the flags are switched before the
 * movement code runs, so the same move call already sees them. The sibling mixins handle the wall
 * check and the pose fit for the same players.
 */
package br.com.torsania.trupemod.mixin;

import br.com.torsania.trupemod.playerclass.DeadPathIntangiblePhasing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Jogador em fase atravessa blocos: no inicio de {@code move} ligamos
 * {@code noPhysics} e desligamos {@code blocksBuilding}.
 */
@Mixin(Entity.class)
public abstract class EntityIntangibleMixin {

    @Inject(method = "move", at = @At("HEAD"))
    private void trupemod$intangibleMoveNoPhysics(
        MoverType type,
        Vec3 delta,
        CallbackInfo ci
    ) {
        // The double cast lets the mixin treat itself as the Entity it is applied to at runtime.
        Entity entity = (Entity) (Object) this;
        // Non-players and players not phasing return at once. This method never sets either flag
        // back.
        if (!(entity instanceof Player player) || !DeadPathIntangiblePhasing.shouldPhase(player)) {
            return;
        }

        entity.noPhysics = true;
        entity.blocksBuilding = false;
    }
}
