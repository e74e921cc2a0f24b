// Stand-in for the host (Ender IO): the widgets of a conduit's config screen for one side.
package com.enderio.enderio.api.conduits.screen;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;

public abstract class ConduitScreenType<U extends ConnectionConfig> {
    public abstract void createWidgets(ConduitScreenHelper screen, ConduitMenuDataAccess<U> dataAccess);
}
