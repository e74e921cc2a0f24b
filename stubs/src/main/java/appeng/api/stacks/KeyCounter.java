// Stand-in for the host (AE2): amounts per key (a key whose amount reaches 0 is dropped).
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.*;
import java.util.*;

public final class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

    public void add(AEKey key, long amount) {
        // addTo returns the old amount, so this sum is the new total; AE2 keeps zero entries
        // instead.
        if (amounts.addTo(key, amount) + amount == 0) { amounts.removeLong(key); }
    }

    public void remove(AEKey key, long amount) { add(key, -amount); }
    public long get(AEKey key) { return amounts.getLong(key); }

    public boolean isEmpty() { return amounts.isEmpty(); }
    public Set<AEKey> keySet() { return amounts.keySet(); }

    @Override public Iterator<Object2LongMap.Entry<AEKey>> iterator() { return amounts.object2LongEntrySet().iterator(); }
    @Override public String toString() { return amounts.toString(); }
}
