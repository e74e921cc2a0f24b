// Stand-in for the host (Minecraft): a player ban.
package net.minecraft.server.players;

import java.util.Date;

public class UserBanListEntry extends BanListEntry<NameAndId> {
    public UserBanListEntry(NameAndId user, Date created, String source, Date expires, String reason) {
        super(user, created, source, expires, reason);
    }
}
