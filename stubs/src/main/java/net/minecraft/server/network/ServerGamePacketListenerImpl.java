// Stand-in for the host (Minecraft): a player's connection: sends packets to the client hook, prints disconnects.
package net.minecraft.server.network;

import host.HostLog;
import java.util.function.BiConsumer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;

public class ServerGamePacketListenerImpl {
    /** Host hook: receives every packet sent to a player (set by the in-process client stand-in). */
    public static volatile BiConsumer<ServerPlayer, Packet<?>> clientSink;
    public final ServerPlayer player;
    private final MinecraftServer server;
    private boolean disconnected;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (disconnected) { return; }
        if (packet instanceof ClientboundSetActionBarTextPacket bar) {
            player.showActionBar(bar.text());
            return;
        }
        var sink = clientSink;
        if (sink != null) { sink.accept(player, packet); }
    }

    /** Host: a typed line: "/..." runs a command, else ServerChatEvent, then "<name> message" to everyone. */
    public void handleChat(String text) {
        if (disconnected) {
            return;
        }
        if (text.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), text);
            return;
        }
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text, Component.literal(text)));
        if (!event.isCanceled()) {
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal("<" + player.getScoreboardName() + "> ").append(event.getMessage()), false);
        }
    }

    /** Prints the reason and removes the player from the server (logout event included). */
    public void disconnect(Component reason) {
        if (disconnected) { return; }
        disconnected = true;
        HostLog.print("disconnect", player.getScoreboardName(), reason);
        server.getPlayerList().remove(player);
    }

    public boolean isDisconnected() { return disconnected; }
}
