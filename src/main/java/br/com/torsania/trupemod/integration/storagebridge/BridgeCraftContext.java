package br.com.torsania.trupemod.integration.storagebridge;

import java.util.function.LongSupplier;

/**
 * Thread-local markers for native inserts. Each marker is set only while the given action runs on
 * the current thread and is queried through {@link #isAeNativeInsert()} / {@link #isRsNativeInsert()}.
 */
public final class BridgeCraftContext {
    private static final ThreadLocal<Boolean> AE_NATIVE_INSERT = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> RS_NATIVE_INSERT = ThreadLocal.withInitial(() -> false);

    private BridgeCraftContext() {
    }

    public static boolean isAeNativeInsert() {
        // Boolean.TRUE.equals also treats a null value as false.
        return Boolean.TRUE.equals(AE_NATIVE_INSERT.get());
    }

    public static boolean isRsNativeInsert() {
        return Boolean.TRUE.equals(RS_NATIVE_INSERT.get());
    }

    public static void runAeNativeInsert(Runnable action) {
        AE_NATIVE_INSERT.set(true);
        try {
            action.run();
        } finally {
            // remove() runs in finally, so the marker is cleared even when the action throws and
            // the thread's value returns to the initial false.
            AE_NATIVE_INSERT.remove();
        }
    }

    public static void runRsNativeInsert(Runnable action) {
        RS_NATIVE_INSERT.set(true);
        try {
            action.run();
        } finally {
            RS_NATIVE_INSERT.remove();
        }
    }

    /**
     * Same as the Runnable form, but passes the supplier's long result through unchanged.
     */
    public static long runRsNativeInsert(LongSupplier action) {
        RS_NATIVE_INSERT.set(true);
        try {
            return action.getAsLong();
        } finally {
            RS_NATIVE_INSERT.remove();
        }
    }
}
