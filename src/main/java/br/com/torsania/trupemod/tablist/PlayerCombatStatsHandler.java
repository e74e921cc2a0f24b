/*
 * Counts kills and deaths per player in a static in-memory map, fed by player deaths and read by
 * the tab list. Each player death adds one to the victim's deaths and, when the damage source's
 * entity is another player, one to that player's kills; then, if the tab list service runs, both
 * rows are refreshed.
 */
package br.com.torsania.trupemod.tablist;

import br.com.torsania.trupemod.TrupeMod;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Player kills and deaths for the tab list, for the life of the process. */
public final class PlayerCombatStatsHandler {
    /** [kills, deaths] per player UUID. */
    private static final Map<UUID, int[]> STATS = new ConcurrentHashMap<>();

    public static int kills(UUID player) {
        // Unknown players read 0 through a fresh array, without adding a map entry.
        return STATS.getOrDefault(player, new int[2])[0];
    }

    public static int deaths(UUID player) {
        return STATS.getOrDefault(player, new int[2])[1];
    }

    /** Lowest priority, so a death another listener cancels is not counted. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        // The first death creates [0, 0]; index 1 holds deaths.
        STATS.computeIfAbsent(victim.getUUID(), id -> new int[2])[1]++;
        // Killing oneself counts only as a death. Example: Dani kills Edu, so Dani becomes [1, 0]
        // and Edu [0, 1].
        ServerPlayer killer = event.getSource().getEntity() instanceof ServerPlayer attacker && attacker != victim
                ? attacker : null;
        if (killer != null) {
            STATS.computeIfAbsent(killer.getUUID(), id -> new int[2])[0]++;
        }
        TabListService tabList = TrupeMod.getTabListService();
        if (tabList != null) {
            tabList.refresh(victim);
            if (killer != null) {
                tabList.refresh(killer);
            }
        }
    }
}
