/*
 * Intercepts command events whose source is the sync bridge's own source, cancels the normal run
 * and executes the same input text again with a suppressed-output copy of that source. The result
 * is handed to the callback by hand, so the bridge sees a positive count as success and any syntax
 * or runtime error as failure.
 */
package br.com.torsania.trupemod.sync;

import br.com.torsania.trupemod.TrupeMod;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;

/** The sync bridge's commands run again with a silenced copy of its source (no chat, no op broadcast). */
public final class TrupeSilentCommandHandler {

    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        SyncBridgeService bridge = TrupeMod.getSyncBridgeService();
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        if (bridge == null || !bridge.isBridgeSource(source)) {
            return;
        }
        // Cancelled before the re-run so the command does not also execute the normal way.
        event.setCanceled(true);
        CommandSourceStack silent = source.withSuppressedOutput();
        try {
            int result = source.getServer().getCommands().getDispatcher()
                    .execute(event.getParseResults().getReader().getString(), silent);
            // The copy keeps the bridge's callback, so this feeds the bridge's lastSuccess.
            silent.callback().onResult(true, result);
        } catch (CommandSyntaxException | RuntimeException error) {
            TrupeMod.LOGGER.warn("Ponte de sync: comando falhou: {}", error.getMessage());
            silent.callback().onResult(false, 0);
        }
    }
}
