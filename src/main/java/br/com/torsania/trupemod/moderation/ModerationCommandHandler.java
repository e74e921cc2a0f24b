/*
 * Sees each command before it runs and cancels it with a failure message when its first word is
 * one of the four vanilla ban or pardon roots. The first word is taken after a leading slash is
 * stripped and is lower-cased.
 */
package br.com.torsania.trupemod.moderation;

import com.mojang.brigadier.ParseResults;

import java.util.Locale;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;

/** Refuses the vanilla ban and pardon commands: bans are set by /banir. */
public final class ModerationCommandHandler {
    private static final Set<String> VANILLA_BAN_COMMANDS = Set.of("ban", "ban-ip", "pardon", "pardon-ip");

    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        ParseResults<CommandSourceStack> parse = event.getParseResults();
        String line = parse.getReader().getString().trim();
        if (line.startsWith("/")) {
            line = line.substring(1);
        }
        int space = line.indexOf(' ');
        // Example: "/BAN-IP x" trims and loses its slash to "BAN-IP x", and its root "ban-ip" is
        // refused. "banir" is not in the set, so it passes.
        String root = (space < 0 ? line : line.substring(0, space)).toLowerCase(Locale.ROOT);
        if (!VANILLA_BAN_COMMANDS.contains(root)) {
            return;
        }
        event.setCanceled(true);
        parse.getContext().getSource().sendFailure(Component.literal(
                "/" + root + " esta desativado. Use /banir <jogador> <motivo> e /desbanir <jogador>."));
    }
}
