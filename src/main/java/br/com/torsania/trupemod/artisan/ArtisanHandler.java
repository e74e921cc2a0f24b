package br.com.torsania.trupemod.artisan;

import br.com.torsania.trupemod.rpg.RpgConfigService;
import br.com.torsania.trupemod.rpg.RpgService;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Crafting gives RPG XP per item crafted. */
public class ArtisanHandler {
    /** Default RPG XP per crafted item. */
    public static final long XP_PER_CRAFT = 2;

    @SubscribeEvent
    public void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && !event.getCrafting().isEmpty()) {
            RpgService.addXp(player, RpgConfigService.value("xpPerCraft", XP_PER_CRAFT) * event.getCrafting().getCount());
        }
    }
}
