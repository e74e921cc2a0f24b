package br.com.torsania.trupemod.integration.storagebridge;

/**
 * Per-thread guard against recursive cross-grid calls. Only one direction can be active per
 * thread; a nested {@link #runGuarded} returns its fallback instead of running the supplier.
 *
 * <p>Usage:<pre>{@code
 * BridgeLoopGuard.runGuarded(Direction.RS_TO_AE, () -> { ... }, fallback);
 * }</pre>
 */
public final class BridgeLoopGuard {

    public enum Direction { AE_TO_RS, RS_TO_AE }

    @FunctionalInterface
    public interface GuardedSupplier<T> {
        T get();
    }

    private static final ThreadLocal<Direction> ACTIVE = new ThreadLocal<>();

    private BridgeLoopGuard() {
    }

    /**
     * Sets the guard direction. Returns {@code false} if the guard is already active
     * (re-entrant call) — the caller must NOT call {@link #exit()} in that case.
     */
    public static boolean enter(Direction direction) {
        // Any active direction blocks entry, not only the same one: RS_TO_AE nested inside
        // AE_TO_RS also gets the fallback.
        if (ACTIVE.get() != null) {
            return false;
        }
        ACTIVE.set(direction);
        return true;
    }

    public static void exit() {
        ACTIVE.remove();
    }

    public static <T> T runGuarded(Direction direction, GuardedSupplier<T> supplier, T fallback) {
        if (!enter(direction)) {
            // The supplier is not run and exit() is skipped, so the outer call's marker stays set.
            return fallback;
        }
        try {
            return supplier.get();
        } finally {
            // Only reached when this call set the marker.
            exit();
        }
    }
}
