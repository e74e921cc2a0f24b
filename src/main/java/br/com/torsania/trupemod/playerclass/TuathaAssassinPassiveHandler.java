package br.com.torsania.trupemod.playerclass;

import br.com.torsania.trupemod.rpg.RpgService;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

/** The Tuatha assassin's passive: an agile landing, falls hurt less. */
public final class TuathaAssassinPassiveHandler {
    static final String CLASS_ID = "tuatha_assassino";
    /** Default: share of fall damage the assassin still takes. */
    static final float FALL_DAMAGE_SHARE = 0.5F;

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && CLASS_ID.equals(RpgService.getProfile(player).playerClass())) {
            event.setDamageMultiplier(event.getDamageMultiplier() * FALL_DAMAGE_SHARE);
        }
    }
}
