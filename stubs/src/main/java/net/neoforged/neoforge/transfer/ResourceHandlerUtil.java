// Stand-in for the host (NeoForge).
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Holds only insertStacking; NeoForge's class has more helpers.
 */
public final class ResourceHandlerUtil {
    public static <T> int insertStacking(ResourceHandler<T> h, T resource, int amount, TransactionContext tx) {
        int done = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < h.size() && done < amount; i++) {
                if (pass == 1 || h.getResource(i).equals(resource)) { done += h.insert(i, resource, amount - done, tx); }
            }
        }
        return done;
    }
}
