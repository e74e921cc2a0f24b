// Stand-in for the host (NeoForge).
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    void onRollback(Runnable undo);
}
