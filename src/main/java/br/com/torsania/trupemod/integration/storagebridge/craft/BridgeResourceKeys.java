/*
 * Folds RS keys that implement FuzzyModeNormalizer into their normalized form and leaves any other
 * key unchanged. This gives the backoff map and task launches one entry per fuzzy-equivalent
 * output.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.common.api.support.resource.FuzzyModeNormalizer;

import java.util.Objects;

/** Helpers para normalizar chaves com fuzzy-mode. */
final class BridgeResourceKeys {
    private BridgeResourceKeys() {
    }

    static ResourceKey normalize(ResourceKey resource) {
        if (resource instanceof FuzzyModeNormalizer normalizer) {
            return normalizer.normalize();
        }
        return resource;
    }

    /**
     * Both sides are normalized before comparing, and Objects.equals treats two nulls as equal.
     */
    static boolean matches(ResourceKey left, ResourceKey right) {
        return Objects.equals(normalize(left), normalize(right));
    }

    static ResourceKey fromPatternOutput(ResourceKey resource) {
        return normalize(resource);
    }
}
