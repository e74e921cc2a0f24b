// Stand-in for the host (NeoForge): slots of resources, changed inside a transaction.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Unlike NeoForge's interface, T is unbounded here, and there are no capacity, validity or
 * long-amount queries.
 */
public interface ResourceHandler<T> {
    int size();
    T getResource(int index);
    int getAmountAsInt(int index);
    int insert(int index, T resource, int amount, TransactionContext tx);
    int extract(int index, T resource, int amount, TransactionContext tx);
    default int insert(T resource, int amount, TransactionContext tx) { return each(true, resource, amount, tx); }
    default int extract(T resource, int amount, TransactionContext tx) { return each(false, resource, amount, tx); }
    private int each(boolean in, T resource, int amount, TransactionContext tx) {
        int done = 0;
        for (int i = 0; i < size() && done < amount; i++) { done += in ? insert(i, resource, amount - done, tx) : extract(i, resource, amount - done, tx); }
        return done;
    }
}
