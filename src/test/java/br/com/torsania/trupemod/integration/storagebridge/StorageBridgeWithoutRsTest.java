/*
 * Starts a server with only ae2 loaded. Steve can still join, but placing the bridge fails as an
 * unknown block and the range upgrade item is missing from the item registry.
 */
package br.com.torsania.trupemod.integration.storagebridge;

import static org.junit.jupiter.api.Assertions.*;

import host.*;
import java.nio.file.Path;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Only ae2 loaded: neither the bridge nor the upgrade registers; the mod still starts. */
class StorageBridgeWithoutRsTest {
    @Test
    void registersNothingWithoutRefinedStorage(@TempDir Path dir) throws Exception {
        Launcher s = Sessions.open(dir, "server", null, "--mods", "ae2");
        String out = s.run("join Steve") + s.run("place Steve trupemod:storage_bridge 0 64 0");
        assertTrue(out.contains("unknown block trupemod:storage_bridge"), out);
        assertNull(BuiltInRegistries.ITEM.getValue(Identifier.parse("trupemod:trupe_range_upgrade")));
        s.close();
    }
}
