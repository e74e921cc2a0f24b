// Stand-in for the host (NeoForge): which mods are loaded (set by the launcher).
package net.neoforged.fml;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
        loaded.add("minecraft");
        loaded.add("neoforge");
        loaded.add("trupemod");
    }

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Host: marks mods as present. */
    public void addLoaded(Collection<String> modIds) { loaded.addAll(modIds); }
}
