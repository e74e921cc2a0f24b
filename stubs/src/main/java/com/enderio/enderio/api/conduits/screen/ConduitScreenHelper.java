// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.conduits.screen;

import net.minecraft.client.gui.components.AbstractWidget;

public interface ConduitScreenHelper {
    <W extends AbstractWidget> W addRenderableWidget(W widget);
}
