/*
 * Registers the lifesteal attribute through a deferred register and adds it to players. init wires
 * both steps onto the mod bus: the register itself, and a listener that attaches LIFESTEAL to the
 * player entity type on EntityAttributeModificationEvent, so that player.getAttribute returns an
 * instance for EvolutionBonusGameplayHandler.
 */
package br.com.torsania.trupemod.evolution;

import br.com.torsania.trupemod.TrupeMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Attributes evolution nodes raise that vanilla lacks; players carry them. */
public final class TrupeEvolutionAttributes {
    /**
     * Entries are registered under the mod's namespace.
     */
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(Registries.ATTRIBUTE, TrupeMod.MODID);

    /** Share (0..1) of the damage dealt that heals the attacker. */
    public static final DeferredHolder<Attribute, Attribute> LIFESTEAL = ATTRIBUTES.register("lifesteal",
            () -> new RangedAttribute("attribute.trupemod.lifesteal", 0.0D, 0.0D, 1.0D).setSyncable(true));

    /**
     * Must be given the mod event bus once; without this call LIFESTEAL is never created and
     * players lack the attribute.
     */
    public static void init(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        modBus.addListener(TrupeEvolutionAttributes::onAttributeModification);
    }

    private static void onAttributeModification(EntityAttributeModificationEvent event) {
        // Without this, getAttribute(LIFESTEAL) returns null for players and the lifesteal node is
        // skipped.
        event.add(EntityType.PLAYER, LIFESTEAL);
    }
}
