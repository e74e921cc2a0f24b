/*
 * Stores a caster name and a wall-clock end time; the cinematic counts as playing until
 * System.currentTimeMillis() passes that time.
 */
package br.com.torsania.trupemod.client.playerclass;

/** The domain cinematic being played: whose domain and until when (wall clock). */
public final class MonarchDomainCinematicClient {
    private static volatile String casterName = "";
    private static volatile long endsAtMs;

    public static void play(String casterName, int durationMs) {
        MonarchDomainCinematicClient.casterName = casterName == null ? "" : casterName;
        // A negative duration counts as zero, so the cinematic ends at once.
        endsAtMs = System.currentTimeMillis() + Math.max(0, durationMs);
    }

    static boolean isPlaying() {
        return System.currentTimeMillis() < endsAtMs;
    }

    static String casterName() {
        return casterName;
    }

    static long remainingMs() {
        return Math.max(0L, endsAtMs - System.currentTimeMillis());
    }
}
