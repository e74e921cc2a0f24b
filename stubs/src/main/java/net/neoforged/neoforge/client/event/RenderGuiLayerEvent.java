// Stand-in for the host (NeoForge): game-bus events before (cancellable) and after one HUD layer is drawn.
package net.neoforged.neoforge.client.event;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderGuiLayerEvent extends Event {
    private final Identifier name;

    protected RenderGuiLayerEvent(Identifier name) { this.name = name; }
    public Identifier getName() { return name; }

    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
        public Pre(Identifier name) { super(name); }
    }

    public static class Post extends RenderGuiLayerEvent { public Post(Identifier name) { super(name); } }
}
