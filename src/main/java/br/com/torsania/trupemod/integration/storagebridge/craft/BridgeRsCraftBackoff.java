/*
 * Keeps, per host, the game tick from which a failed RS launch of each normalized output may be
 * tried again. markFailed stores the current time plus COOLDOWN_TICKS. Example: a failure at tick
 * 100 blocks canRetry until tick 140. Entries never expire on their own. A stale entry simply lets
 * canRetry pass, and only clear or clearAll removes it. With no level loaded, canRetry answers
 * false and markFailed does nothing.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.HashMap;
import java.util.Map;

/** Cooldown para nao repetir logo o lancamento de tasks RS que falharam. */
final class BridgeRsCraftBackoff {
    static final int COOLDOWN_TICKS = 40;

    private final StorageBridgeBlockEntity host;
    private final Map<ResourceKey, Long> retryAfterTick = new HashMap<>();

    BridgeRsCraftBackoff(StorageBridgeBlockEntity host) {
        this.host = host;
    }

    boolean canRetry(ResourceKey output) {
        if (host.getLevel() == null || output == null) {
            return false;
        }
        output = BridgeResourceKeys.normalize(output);
        Long retryAfter = retryAfterTick.get(output);
        if (retryAfter == null) {
            return true;
        }
        // The comparison is inclusive, so the retry tick itself is allowed.
        return host.getLevel().getGameTime() >= retryAfter;
    }

    void markFailed(ResourceKey output) {
        if (host.getLevel() == null || output == null) {
            return;
        }
        retryAfterTick.put(BridgeResourceKeys.normalize(output), host.getLevel().getGameTime() + COOLDOWN_TICKS);
    }

    void clear(ResourceKey output) {
        if (output == null) {
            return;
        }
        retryAfterTick.remove(BridgeResourceKeys.normalize(output));
    }

    void clearAll() {
        retryAfterTick.clear();
    }
}
