/*
 * Registers one plain item, essencia_evolutiva, under the mod id through a deferred register. init
 * must hand the register to the mod event bus, or the item is never registered.
 */
package br.com.torsania.trupemod.content;

import br.com.torsania.trupemod.TrupeMod;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The material that raising a tool's evolution node costs. */
public final class TrupeMaterialsBootstrap {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(TrupeMod.MODID);

    public static final DeferredItem<Item> ESSENCIA_EVOLUTIVA = ITEMS.registerSimpleItem("essencia_evolutiva");

    public static void init(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
