// Stand-in for the host (Minecraft): the banned players.
package net.minecraft.server.players;

public class UserBanList extends StoredUserList<NameAndId, UserBanListEntry> {
    @Override
    protected String getKeyForUser(NameAndId user) {
        return user.id().toString();
    }

    public boolean isBanned(NameAndId user) {
        UserBanListEntry e = get(user);
        return e != null && !e.hasExpired();
    }
}
