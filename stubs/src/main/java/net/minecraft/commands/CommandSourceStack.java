// Stand-in for the host (Minecraft): who runs a command (player or console), its permission level and output.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(Component.literal("A player is required to run this command here"));
    private final MinecraftServer server;
    private final Entity entity;
    final int permissionLevel;
    private final String textName;
    private final boolean silent;
    private final CommandResultCallback callback;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, String textName, boolean silent) {
        this(server, entity, permissionLevel, textName, silent, CommandResultCallback.EMPTY);
    }

    private CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, String textName, boolean silent,
                               CommandResultCallback callback) {
        this.callback = callback;
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.silent = silent;
    }

    public MinecraftServer getServer() { return server; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) { return p; }
        throw ERROR_NOT_PLAYER.create();
    }

    public String getTextName() { return textName; }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, entity, permissionLevel, textName, true, callback);
    }

    public CommandSourceStack withCallback(CommandResultCallback cb) {
        return new CommandSourceStack(server, entity, permissionLevel, textName, silent, cb);
    }

    public CommandResultCallback callback() { return callback; }

    /**
     * broadcastToAdmins is ignored; in vanilla, true also echoes the message to operators and the
     * server log.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) { sendSystemMessage(message.get()); }
    }

    public void sendFailure(Component message) {
        if (!silent) { sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED)); }
    }

    /**
     * Output reaches only a player entity, or the server when there is no entity; vanilla sends it
     * to a separate output source, not to the entity.
     */
    public void sendSystemMessage(Component message) {
        if (entity instanceof ServerPlayer p) {
            p.sendSystemMessage(message);
        } else if (entity == null) { server.sendSystemMessage(message); }
    }
}
