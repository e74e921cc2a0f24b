// Stand-in for the host (Ender IO).
package com.enderio.enderio.api.conduits.connection.config;

public interface ConnectionConfig {
    ConnectionConfig reconnected();
    ConnectionConfig disconnected();
    ConnectionConfigType<?> type();
}
