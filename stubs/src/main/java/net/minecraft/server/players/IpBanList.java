// Stand-in for the host (Minecraft): the banned IP addresses.
package net.minecraft.server.players;

public class IpBanList extends StoredUserList<String, IpBanListEntry> {
    @Override
    protected String getKeyForUser(String ip) {
        return ip;
    }

    public boolean isBanned(String ip) {
        IpBanListEntry e = get(ip);
        return e != null && !e.hasExpired();
    }
}
