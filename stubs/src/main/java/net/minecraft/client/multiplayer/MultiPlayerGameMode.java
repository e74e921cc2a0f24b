// Stand-in for the host (Minecraft): a menu button click reaches the server's open menu.
package net.minecraft.client.multiplayer;

import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class MultiPlayerGameMode {
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        var p = NetworkRegistry.clientPlayer();
        p.containerMenu.clickMenuButton(p, buttonId);
    }
}
