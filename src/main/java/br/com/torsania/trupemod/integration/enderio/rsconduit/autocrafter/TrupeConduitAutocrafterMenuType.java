/*
 * Registers the conduit autocrafter menu type under the "trupemod" namespace with the id
 * "conduit_autocrafter". The client builds the menu through its buffer constructor from the
 * position and face the server writes. init must receive the mod event bus before MENU_TYPE.get()
 * in the menu constructor can resolve.
 */
package br.com.torsania.trupemod.integration.enderio.rsconduit.autocrafter;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TrupeConduitAutocrafterMenuType {
    private static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, "trupemod");

    public static final Supplier<MenuType<TrupeConduitAutocrafterMenu>> MENU_TYPE =
        MENU_TYPES.register("conduit_autocrafter", () -> IMenuTypeExtension.create(TrupeConduitAutocrafterMenu::new));

    private TrupeConduitAutocrafterMenuType() {}

    public static void init(IEventBus modEventBus) {
        MENU_TYPES.register(modEventBus);
    }
}
