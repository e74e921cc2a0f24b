/*
 * On each server-side player tick, turns the main-hand tool's evolution node ranks into transient
 * ADD_VALUE attribute modifiers, one per node in EvolutionService.NODES, with a fixed id built
 * from the node id. Switching the held item or changing a rank changes the computed value, and the
 * old modifier is then replaced; a value of zero leaves no modifier at all.
 */
package br.com.torsania.trupemod.evolution;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.combat.CombatSafety;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** The main-hand tool's node ranks apply as transient attribute modifiers (fixed id per node). */
public class EvolutionBonusGameplayHandler {

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        // Client ticks are skipped, so modifiers are only written on the server.
        if (!event.getEntity().level().isClientSide()) {
            apply(event.getEntity());
        }
    }

    /**
     * Also called by EvolutionService.upgrade so a new rank takes effect at once instead of
     * waiting for the next tick.
     */
    static void apply(Player player) {
        for (EvolutionService.Node node : EvolutionService.NODES) {
            AttributeInstance instance = player.getAttribute(node.attribute());
            // Nodes whose attribute the player does not have are skipped.
            if (instance == null) {
                continue;
            }
            Identifier id = TrupeMod.id("evolution_" + node.id());
            // Example: eficiencia at rank 3 gives 2.0 * 3 = 6.0 before sanitizing; a non-tool in
            // hand has rank 0 and so gives 0.
            double value = CombatSafety.sanitizeAttributeBonus(node.perRank() * EvolutionService.rank(player.getMainHandItem(), node));
            AttributeModifier current = instance.getModifier(id);
            // An unchanged amount skips the remove-and-add, which would otherwise run on every
            // tick.
            if (current != null && current.amount() == value) {
                continue;
            }
            instance.removeModifier(id);
            // A value of zero or less leaves the modifier removed.
            if (value > 0) {
                instance.addTransientModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }
}
