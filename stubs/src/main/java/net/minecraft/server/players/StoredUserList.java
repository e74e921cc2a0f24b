// Stand-in for the host (Minecraft): a user list (kept in memory; the real one is a JSON file).
package net.minecraft.server.players;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class StoredUserList<K, V extends StoredUserEntry<K>> {
    private final Map<String, V> map = new LinkedHashMap<>();

    protected abstract String getKeyForUser(K user);

    public synchronized void add(V entry) { map.put(getKeyForUser(entry.getUser()), entry); }
    public synchronized V get(K user) { return map.get(getKeyForUser(user)); }

    public synchronized void remove(K user) { map.remove(getKeyForUser(user)); }
    public void remove(StoredUserEntry<K> entry) { remove(entry.getUser()); }

    public synchronized Collection<V> getEntries() { return List.copyOf(map.values()); }
}
