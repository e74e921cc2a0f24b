// Stand-in for the host (NeoForge): the ordered HUD layers; rendering posts RenderGuiLayerEvent around each.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GuiLayerManager {
    public record NamedLayer(Identifier name, GuiLayer layer) { }
    private final List<NamedLayer> layers = new ArrayList<>();

    /** The vanilla layers (drawing nothing here, except the given action bar layer). */
    public GuiLayerManager(GuiLayer overlayMessage) {
        for (Identifier id : VanillaGuiLayers.ORDER) {
            layers.add(new NamedLayer(id, id.equals(VanillaGuiLayers.OVERLAY_MESSAGE) ? overlayMessage : (g, d) -> {
            }));
        }
    }

    /** Mutable, bottom to top. */
    public List<NamedLayer> layers() { return layers; }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (NamedLayer layer : List.copyOf(layers)) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer.name())).isCanceled()) { continue; }
            layer.layer().render(graphics, deltaTracker);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(layer.name()));
        }
    }
}
