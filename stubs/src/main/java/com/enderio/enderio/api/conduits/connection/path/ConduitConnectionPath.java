// Stand-in for the host (Ender IO): a route to an inserting connection, with its nodes' merged properties.
package com.enderio.enderio.api.conduits.connection.path;

import com.enderio.enderio.api.conduits.connection.ConduitBlockConnection;
import java.util.Map;

@SuppressWarnings("unchecked")
public record ConduitConnectionPath(ConduitBlockConnection end, Map<ConnectionPathProperty<?>, Object> properties) {
    public <T> T property(ConnectionPathProperty<T> p) { return (T) properties.getOrDefault(p, p.defaultValue()); }
}
