// Stand-in for the host (Minecraft): a screen showing the server's menu; closing it closes that menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }
    @Override public void tick() {
        var m = NetworkRegistry.clientPlayer().containerMenu;
        // Copies each slot straight from the server player's open menu with the same id, where
        // vanilla fills slots from packets.
        for (int i = 0; m != null && m.containerId == menu.containerId && i < menu.slots.size(); i++) { menu.slots.get(i).set(m.slots.get(i).getItem().copy()); }
    }
    public void removed() {
        ServerPlayer p = NetworkRegistry.clientPlayer();
        if (p != null && p.containerMenu != null && p.containerMenu.containerId == menu.containerId) { p.closeContainer(); }
    }
}
