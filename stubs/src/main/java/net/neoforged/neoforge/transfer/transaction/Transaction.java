// Stand-in for the host (NeoForge): changes are undone on close unless committed; a nested commit hands its undo to the parent.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements TransactionContext, AutoCloseable {
    private final Transaction parent;
    private final List<Runnable> undo = new ArrayList<>();
    private Transaction(Transaction parent) { this.parent = parent; }
    public static Transaction openRoot() { return new Transaction(null); }
    public static Transaction open(TransactionContext parent) { return new Transaction((Transaction) parent); }
    public void onRollback(Runnable r) { undo.add(r); }
    public void commit() {
        if (parent != null) { parent.undo.addAll(undo); }
        undo.clear();
    }
    public void close() {
        for (int i = undo.size() - 1; i >= 0; i--) { undo.get(i).run(); }
        undo.clear();
    }
}
