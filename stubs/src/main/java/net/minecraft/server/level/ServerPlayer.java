// Stand-in for the host (Minecraft): a connected player; what it is sent is printed for the launcher.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import host.HostLog;
import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** Host hook: also called with each chat/action bar line (set by the client stand-in to show it). */
    public static volatile java.util.function.BiConsumer<ServerPlayer, Component> chatSink;
    public static volatile java.util.function.BiConsumer<ServerPlayer, Component> actionBarSink;
    public final ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    private Component tabListDisplayName;
    public AbstractContainerMenu containerMenu;
    private int menuId;

    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        closeContainer();
        // Menu ids only count up here, whereas Minecraft cycles its container counter through 1 to
        // 100.
        AbstractContainerMenu menu = containerMenu = provider.createMenu(++menuId, getInventory(), this);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);
        // No open-screen packet is sent: the screen is opened directly, and only for the
        // in-process client player.
        if (this == NetworkRegistry.clientPlayer()) {
            Minecraft.getInstance().execute(() -> RegisterMenuScreensEvent.open(menu.menuType, menu.containerId, buf, provider.getDisplayName()));
        }
    }

    public void closeContainer() {
        if (containerMenu != null) { containerMenu.removed(this); }
        containerMenu = null;
    }

    public boolean hasDisconnected() { return connection.isDisconnected(); }

    /** The tab list name (null = plain name), as the last TabListNameFormat event left it. */
    public Component getTabListDisplayName() { return tabListDisplayName; }

    /** Posts TabListNameFormat again and keeps its result. */
    public void refreshTabListName() {
        PlayerEvent.TabListNameFormat event = new PlayerEvent.TabListNameFormat(this);
        NeoForge.EVENT_BUS.post(event);
        tabListDisplayName = event.getDisplayName();
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, getPermissionLevel(), getScoreboardName(), false);
    }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /** overlay = true shows it on the action bar. */
    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) {
            showActionBar(message);
            return;
        }
        // Nothing goes over a connection: the line is printed and handed to chatSink, where
        // Minecraft sends a system chat packet.
        HostLog.print("chat", getScoreboardName(), message);
        var sink = chatSink;
        if (sink != null) { sink.accept(this, message); }
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    /** Host: the action bar line (also reached through the action bar packet). */
    public void showActionBar(Component message) {
        HostLog.print("actionbar", getScoreboardName(), message);
        var sink = actionBarSink;
        if (sink != null) { sink.accept(this, message); }
    }

    @Override
    protected void onDeath(DamageSource source) {
        // Only the damage kind and the causing entity are printed, unlike Minecraft, which builds
        // a death message from the combat tracker and broadcasts it.
        HostLog.print("death", getScoreboardName(), Component.literal(source.getMsgId()
                + (source.getEntity() != null ? " by " + source.getEntity().getName().getString() : "")));
        super.onDeath(source);
    }
}
