// Stand-in for the host (Minecraft): the command dispatcher, the vanilla ban/pardon commands and command execution.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserBanListEntry;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Registers the vanilla commands kept here, then posts RegisterCommandsEvent. */
    public Commands(CommandSelection selection) {
        // Only ban and pardon are registered, and the target is one plain name word rather than
        // vanilla's game-profile argument that accepts selectors.
        dispatcher.register(literal("ban").requires(hasPermission(3))
                .then(argument("targets", StringArgumentType.word())
                        .executes(c -> ban(c, null))
                        .then(argument("reason", StringArgumentType.greedyString())
                                .executes(c -> ban(c, StringArgumentType.getString(c, "reason"))))));
        dispatcher.register(literal("pardon").requires(hasPermission(3))
                .then(argument("targets", StringArgumentType.word()).executes(this::pardon)));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, selection));
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.permissionLevel >= level;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command line ("/" optional) as the source: posts CommandEvent (cancellable, may swap the parse), then executes. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        CommandEvent event = NeoForge.EVENT_BUS.post(new CommandEvent(dispatcher.parse(line, source)));
        if (event.isCanceled()) {
            if (event.getException() != null) {
                source.sendFailure(Component.literal(String.valueOf(event.getException().getMessage())));
            }
            return;
        }
        source = event.getParseResults().getContext().getSource();
        try {
            int result = dispatcher.execute(event.getParseResults());
            source.callback().onResult(true, result);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            source.callback().onResult(false, 0);
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            source.callback().onResult(false, 0);
            e.printStackTrace();
        }
    }

    private static NameAndId profileOf(PlayerList list, String name) {
        ServerPlayer online = list.getPlayerByName(name);
        GameProfile profile = online != null ? online.getGameProfile()
                : new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        return new NameAndId(profile);
    }

    /**
     * Unlike vanilla, the ban is added even for a player who is already banned, and success is
     * reported every time.
     */
    private static int ban(CommandContext<CommandSourceStack> c, String reason) {
        CommandSourceStack source = c.getSource();
        PlayerList list = source.getServer().getPlayerList();
        NameAndId user = profileOf(list, StringArgumentType.getString(c, "targets"));
        list.getBans().add(new UserBanListEntry(user, null, source.getTextName(), null, reason));
        source.sendSuccess(() -> Component.literal("Banned " + user.name()), true);
        ServerPlayer online = list.getPlayer(user.id());
        if (online != null) { online.connection.disconnect(Component.literal("You are banned from this server.")); }
        return 1;
    }

    private int pardon(CommandContext<CommandSourceStack> c) {
        CommandSourceStack source = c.getSource();
        PlayerList list = source.getServer().getPlayerList();
        NameAndId user = profileOf(list, StringArgumentType.getString(c, "targets"));
        if (!list.getBans().isBanned(user)) {
            source.sendFailure(Component.literal("Nothing changed. The player isn't banned"));
            return 0;
        }
        list.getBans().remove(user);
        source.sendSuccess(() -> Component.literal("Unbanned " + user.name()), true);
        return 1;
    }

    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }
}
