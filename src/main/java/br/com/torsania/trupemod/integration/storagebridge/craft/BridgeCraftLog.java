/*
 * Writes bridge craft diagnostics to the mod logger, on the server side only, keyed by direction,
 * bridge position and tag. Plain messages are dropped when they match the last message under the
 * same key. The warn variants pass force and always log, while the rate-limited variant logs at
 * most once per cooldown for each key. Both maps are static and shared by every bridge; clearFor
 * removes one bridge's entries.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.stacks.AEKey;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Logs de diagnostico para a integracao bidirecional AE2 &lt;-&gt; RS.
 * Mensagens repetidas para a mesma chave sao suprimidas para evitar spam.
 */
final class BridgeCraftLog {

    /**
     * Last message logged for each "direction|position|tag" key, used for duplicate suppression.
     */
    private static final ConcurrentHashMap<String, String> LAST_MESSAGE = new ConcurrentHashMap<>();
    /**
     * Game tick of the last rate-limited log for each key.
     */
    private static final ConcurrentHashMap<String, Long> LAST_WARN_TICK = new ConcurrentHashMap<>();

    private BridgeCraftLog() {
    }

    static void aeToRs(StorageBridgeBlockEntity host, String tag, String message) {
        log(host, "AE->RS", tag, message, false);
    }

    static void rsToAe(StorageBridgeBlockEntity host, String tag, String message) {
        log(host, "RS->AE", tag, message, false);
    }

    static void aeToRsWarn(StorageBridgeBlockEntity host, String tag, String message) {
        log(host, "AE->RS", tag, message, true);
    }

    /** Warn periodico (por tick de jogo), para situacoes repetitivas do CPU/RS. */
    static void aeToRsWarnRateLimited(StorageBridgeBlockEntity host, String tag, String message, int cooldownTicks) {
        // Hosts with no level, or on the client side, log nothing.
        if (host == null || host.getLevel() == null || host.getLevel().isClientSide()) {
            return;
        }
        String key = "AE->RS|" + host.getBlockPos().toShortString() + "|" + tag;
        long now = host.getLevel().getGameTime();
        Long last = LAST_WARN_TICK.get(key);
        // Example: cooldown 40 and last log at tick 100; a call at tick 130 is dropped, and one at
        // tick 140 logs.
        if (last == null || now - last >= cooldownTicks) {
            LAST_WARN_TICK.put(key, now);
            // Registra a mensagem para suprimir logs nao forcados identicos.
            LAST_MESSAGE.put("AE->RS|" + host.getBlockPos().toShortString() + "|" + tag, message);
            TrupeMod.LOGGER.info("[TrupeBridgeCraft AE->RS] @{} [{}] {}",
                    host.getBlockPos().toShortString(), tag, message);
        }
    }

    static void rsToAeWarn(StorageBridgeBlockEntity host, String tag, String message) {
        log(host, "RS->AE", tag, message, true);
    }

    private static void log(StorageBridgeBlockEntity host, String direction, String tag, String message, boolean force) {
        if (host == null || host.getLevel() == null || host.getLevel().isClientSide()) {
            return;
        }
        BlockPos pos = host.getBlockPos();
        String key = direction + "|" + pos.toShortString() + "|" + tag;
        // force only skips the duplicate check; the message is still stored as the latest for its
        // key.
        if (!force && message.equals(LAST_MESSAGE.get(key))) {
            return;
        }
        LAST_MESSAGE.put(key, message);
        TrupeMod.LOGGER.info("[TrupeBridgeCraft {}] @{} [{}] {}", direction, pos.toShortString(), tag, message);
    }

    static String describe(AEKey key) {
        return key == null ? "?" : key.toString();
    }

    static String describe(ResourceKey key) {
        return key == null ? "?" : key.toString();
    }

    /**
     * Formats each entry as resource, then x, then amount, joined with commas inside brackets;
     * null or empty gives "[]".
     */
    static String describeIngredients(Collection<ResourceAmount> resources) {
        if (resources == null || resources.isEmpty()) {
            return "[]";
        }
        StringBuilder out = new StringBuilder("[");
        boolean first = true;
        for (ResourceAmount entry : resources) {
            if (!first) {
                out.append(", ");
            }
            first = false;
            out.append(describe(entry.resource())).append('x').append(entry.amount());
        }
        return out.append(']').toString();
    }

    static void clearFor(StorageBridgeBlockEntity host) {
        if (host == null) {
            return;
        }
        // Keys hold the position between pipes, so matching "|position|" removes entries for every
        // direction and tag of this bridge.
        String prefix = "|" + host.getBlockPos().toShortString() + "|";
        LAST_MESSAGE.keySet().removeIf(key -> key.contains(prefix));
        LAST_WARN_TICK.keySet().removeIf(key -> key.contains(prefix));
    }
}
