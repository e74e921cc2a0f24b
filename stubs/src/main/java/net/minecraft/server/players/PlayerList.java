// Stand-in for the host (Minecraft): the online players, operators and the vanilla ban lists.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, Integer> ops = new ConcurrentHashMap<>();
    private final UserBanList bans = new UserBanList(FMLPaths.GAMEDIR.get().resolve("banned-players.json").toFile());
    private final IpBanList ipBans = new IpBanList();

    public PlayerList(MinecraftServer server) { }
    public List<ServerPlayer> getPlayers() { return List.copyOf(players); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) { return p; }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().name().equalsIgnoreCase(name)) { return p; }
        }
        return null;
    }

    public int getPlayerCount() { return players.size(); }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) { p.sendSystemMessage(message, overlay); }
    }

    public UserBanList getBans() { return bans; }
    public IpBanList getIpBans() { return ipBans; }

    public void op(NameAndId user) { ops.put(user.id(), 4); }

    /** Host: operator level of a profile (0 when not an operator). */
    public int getOpLevel(UUID id) { return ops.getOrDefault(id, 0); }

    /** Null when the profile may join, else the reason shown on the disconnect screen. */
    public Component canPlayerLogin(GameProfile profile) {
        UserBanListEntry ban = bans.get(new NameAndId(profile));
        if (bans.isBanned(new NameAndId(profile))) {
            return Component.literal("You are banned from this server.\nReason: " + ban.getReason());
        }
        return null;
    }

    /** Host: adds the player to the list and the level, then posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addNewPlayer(player);
        broadcastSystemMessage(Component.literal(player.getScoreboardName() + " joined the game"), false);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Posts PlayerLoggedOutEvent, then takes the player out of the level and the list. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) { return; }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        broadcastSystemMessage(Component.literal(player.getScoreboardName() + " left the game"), false);
    }

    public void removeAll() {
        for (ServerPlayer p : players) { p.connection.disconnect(Component.literal("Server closed")); }
    }
}
