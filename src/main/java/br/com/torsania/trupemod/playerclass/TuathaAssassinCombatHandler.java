package br.com.torsania.trupemod.playerclass;

import br.com.torsania.trupemod.combat.CombatSafety;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** A strike from the sombra deals bonus damage and ends the stealth. */
public final class TuathaAssassinCombatHandler {
    /** Default: damage multiplier of a strike from stealth. */
    static final float STEALTH_MULTIPLIER = 1.5F;

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getSource().getEntity() instanceof ServerPlayer attacker && attacker != event.getEntity()
                && TuathaSombraStealth.hasActiveSombraEffect(attacker)) {
            event.setAmount(CombatSafety.sanitizeDamage(event.getAmount() * STEALTH_MULTIPLIER));
            ClassPowerHandler.end(attacker, ClassPowerRegistry.SOMBRA);
        }
    }
}
