// Stand-in for the host (NeoForge): game-bus event asking whether and what name tag an entity shows.
package net.neoforged.neoforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

public abstract class RenderNameTagEvent extends Event {
    private final Entity entity;

    protected RenderNameTagEvent(Entity entity) { this.entity = entity; }
    public Entity getEntity() { return entity; }

    /** Host: DEFAULT keeps the vanilla rule (a custom name); TRUE/FALSE force it. */
    public static class CanRender extends RenderNameTagEvent {
        private Component content;
        private TriState canRender = TriState.DEFAULT;

        public CanRender(Entity entity, Component content) {
            super(entity);
            this.content = content;
        }

        public void setContent(Component content) { this.content = content; }
        public void setCanRender(TriState canRender) { this.canRender = canRender; }
    }
}
