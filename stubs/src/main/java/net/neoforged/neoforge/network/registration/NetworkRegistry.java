// Stand-in for the host (NeoForge): the registered payloads and the in-process connection to the one client.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Payloads cross sides as their codec's bytes; handlers run at once, enqueueWork defers to that side's main thread. */
public final class NetworkRegistry {
    private static final Logger LOG = LoggerFactory.getLogger("rede");
    private static final Map<Identifier, Channel> TO_CLIENT = new HashMap<>();
    private static final Map<Identifier, Channel> TO_SERVER = new HashMap<>();
    private static ServerPlayer clientPlayer;
    private static Executor serverThread;

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final class Channel {
        final StreamCodec codec;
        IPayloadHandler handler;

        Channel(StreamCodec codec, IPayloadHandler handler) { this.codec = codec; this.handler = handler; }
    }

    static void register(boolean toClient, CustomPacketPayload.Type<?> type, StreamCodec<?, ?> codec, IPayloadHandler<?> handler) {
        Map<Identifier, Channel> map = toClient ? TO_CLIENT : TO_SERVER;
        if (map.putIfAbsent(type.id(), new Channel(codec, handler)) != null) {
            throw new IllegalStateException("Payload registered twice: " + type.id());
        }
    }

    public static void registerClientHandler(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        Channel channel = TO_CLIENT.get(type.id());
        if (channel == null) {
            throw new IllegalStateException("Client handler for a payload not registered playToClient: " + type.id());
        }
        channel.handler = handler;
    }

    /** Host hook: the one client joins as this player (level, player, action bar and tab list go to it). */
    public static void connect(ServerPlayer player) {
        Minecraft client = Minecraft.getInstance();
        clientPlayer = player;
        serverThread = task -> player.server.submit(task);
        client.level = new ClientLevel(player.level());
        client.player = new LocalPlayer(client.level, player);
        ServerPlayer.actionBarSink = (target, message) -> {
            if (target == clientPlayer) { client.execute(() -> client.gui.setOverlayMessage(message, false)); }
        };
        ServerGamePacketListenerImpl.clientSink = (target, packet) -> {
            if (target == clientPlayer && packet instanceof ClientboundTabListPacket tab) {
                client.execute(() -> {
                    client.gui.getTabList().setHeader(tab.header());
                    client.gui.getTabList().setFooter(tab.footer());
                });
            }
        };
        // Synced attachments are read from the server objects; the sync still goes through the codec's bytes.
        AttachmentHolder.syncHook = (holder, type) -> {
            if (holder.hasData(type)) { transfer(type.streamCodec(), holder.getData(type), "attachment"); }
        };
    }

    /** Host hook: the client leaves; it drops its player, level and screen. */
    public static void disconnect() {
        Minecraft client = Minecraft.getInstance();
        clientPlayer = null;
        serverThread = null;
        client.setScreen(null);
        client.player = null;
        client.level = null;
        client.crosshairPickEntity = null;
    }

    public static ServerPlayer clientPlayer() { return clientPlayer; }

    @SuppressWarnings("unchecked")
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        Channel channel = channel(TO_CLIENT, payload, "clientbound");
        CustomPacketPayload received = (CustomPacketPayload) transfer(channel.codec, payload, payload.type().id().toString());
        // Only the one connected client receives anything: a payload for any other player is still
        // encoded and decoded, then discarded, whereas NeoForge sends it over that player's own
        // connection.
        if (player == null || player != clientPlayer) {
            LOG.debug("{} para {}: sem cliente conectado, descartado", payload.type().id(), player);
            return;
        }
        if (channel.handler == null) {
            LOG.warn("Payload {} sem handler no cliente", payload.type().id());
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // The handler runs at once on the sending thread in the same process, and only work passed
        // to enqueueWork moves to the client's queue; NeoForge hands the payload to the client
        // later, over the network connection.
        channel.handler.handle(received, new Context(client.player, client));
    }

    @SuppressWarnings("unchecked")
    public static void sendToServer(CustomPacketPayload payload) {
        Channel channel = channel(TO_SERVER, payload, "serverbound");
        CustomPacketPayload received = (CustomPacketPayload) transfer(channel.codec, payload, payload.type().id().toString());
        if (clientPlayer == null) { throw new IllegalStateException("Client is not connected to a server"); }
        // The server handler also runs on the caller's thread; enqueueWork moves work onto the
        // server's submit queue set in connect.
        channel.handler.handle(received, new Context(clientPlayer, serverThread));
    }

    private static Channel channel(Map<Identifier, Channel> map, CustomPacketPayload payload, String direction) {
        Channel channel = map.get(payload.type().id());
        if (channel == null) {
            throw new IllegalStateException("Payload not registered " + direction + ": " + payload.type().id());
        }
        return channel;
    }

    /** Encodes the value into bytes and decodes it back, as the wire would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object transfer(StreamCodec codec, Object value, String what) {
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(out, value);
        byte[] wire = new byte[out.writerIndex()];
        out.getBytes(0, wire);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(wire));
        Object read = codec.decode(in);
        if (in.isReadable()) {
            throw new IllegalStateException(what + " left " + in.readableBytes() + " bytes unread");
        }
        LOG.debug("{}: {} bytes", what, wire.length);
        return read;
    }

    private record Context(Player player, Executor thread) implements IPayloadContext {
        @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> future = CompletableFuture.runAsync(task, thread);
            future.exceptionally(error -> {
                LOG.error("Falha numa tarefa de payload", error);
                return null;
            });
            return future;
        }
    }
}
