// Stand-in for the host (NeoForge): mod-bus event that binds menu types to their screens; opens a menu's screen.
package net.neoforged.neoforge.client.event;

import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.*;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    private static final Map<MenuType<?>, ScreenConstructor<?>> SCREENS = new HashMap<>();

    /**
     * Replaces an earlier screen for the type here; Minecraft throws on a duplicate.
     */
    public <M extends AbstractContainerMenu> void register(MenuType<? extends M> type, ScreenConstructor<M> constructor) { SCREENS.put(type, constructor); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void open(MenuType<?> type, int id, RegistryFriendlyByteBuf data, Component title) {
        Minecraft mc = Minecraft.getInstance();
        Inventory inv = mc.player.getInventory();
        // A type with no registered screen throws here; Minecraft only logs a warning.
        mc.setScreen(((ScreenConstructor) SCREENS.get(type)).create(type.factory().create(id, inv, data), inv, title));
    }

    public interface ScreenConstructor<M extends AbstractContainerMenu> {
        Screen create(M menu, Inventory inventory, Component title);
    }
}
