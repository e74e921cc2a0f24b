/*
 * Removes every entry from the server's player-ban and IP-ban lists, and logs the combined count
 * only when something was removed.
 */
package br.com.torsania.trupemod.moderation;

import br.com.torsania.trupemod.TrupeMod;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.StoredUserEntry;
import net.minecraft.server.players.StoredUserList;

/** Empties the vanilla ban lists: bans live in the game database. */
public final class ModerationBanCleanup {
    public static void clearVanillaBanLists(MinecraftServer server) {
        int removed = clear(server.getPlayerList().getBans()) + clear(server.getPlayerList().getIpBans());
        if (removed > 0) {
            TrupeMod.LOGGER.info("Moderacao: {} banimento(s) vanilla removido(s); use /banir.", removed);
        }
    }

    private static <K, V extends StoredUserEntry<K>> int clear(StoredUserList<K, V> list) {
        // Copies the entries first so that removing them does not change the collection being
        // iterated. The returned count is the size of that copy.
        List<V> entries = List.copyOf(list.getEntries());
        entries.forEach(list::remove);
        return entries.size();
    }
}
