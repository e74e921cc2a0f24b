package br.com.torsania.trupemod.client.entitynametag;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

/** A name tag with the level over every leveled mob (a star for buff variants). */
public final class EntityHeadbarRenderer {
    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent.CanRender event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        EntityNametagClientCache.Entry entry = EntityNametagClientCache.lookup(mob);
        if (entry == null) {
            return;
        }
        event.setContent(label(mob.getName(), entry));
        event.setCanRender(TriState.TRUE);
    }

    static Component label(Component name, EntityNametagClientCache.Entry entry) {
        var text = Component.empty()
            .append(Component.literal("[Nv. " + entry.level() + "] ").withStyle(ChatFormatting.GOLD))
            .append(name);
        return entry.buffVariant() ? text.append(Component.literal(" \u2605").withStyle(ChatFormatting.RED)) : text;
    }
}
