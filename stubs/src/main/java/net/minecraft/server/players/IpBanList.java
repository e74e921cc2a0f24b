// Stand-in for the host (Minecraft): the banned IP addresses.
package net.minecraft.server.players;

public class IpBanList extends StoredUserList<String, BanListEntry<String>> {
    @Override
    protected String getKeyForUser(String ip) { return ip; }
}
