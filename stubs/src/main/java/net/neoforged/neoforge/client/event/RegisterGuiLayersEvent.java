// Stand-in for the host (NeoForge): mod-bus event that places mod HUD layers among the vanilla ones.
package net.neoforged.neoforge.client.event;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.GuiLayerManager.NamedLayer;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<NamedLayer> layers = Minecraft.getInstance().gui.layers().layers();

    public void registerBelow(Identifier other, Identifier id, GuiLayer layer) { insert(indexOf(other), id, layer); }
    public void registerAboveAll(Identifier id, GuiLayer layer) { insert(layers.size(), id, layer); }

    private int indexOf(Identifier id) {
        for (int i = 0; i < layers.size(); i++) { if (layers.get(i).name().equals(id)) { return i; } }
        throw new IllegalArgumentException("No GUI layer " + id);
    }

    private void insert(int index, Identifier id, GuiLayer layer) {
        if (layers.stream().anyMatch(l -> l.name().equals(id))) {
            throw new IllegalArgumentException("GUI layer registered twice: " + id);
        }
        layers.add(index, new NamedLayer(id, layer));
    }
}
