// Stand-in for the host (Minecraft): a ban: until when (null = forever) and why.
package net.minecraft.server.players;

import java.util.Date;

public abstract class BanListEntry<T> extends StoredUserEntry<T> {
    protected final Date expires;
    protected final String reason;

    public BanListEntry(T user, Date created, String source, Date expires, String reason) {
        super(user);
        this.expires = expires;
        this.reason = reason == null ? "Banned by an operator." : reason;
    }

    public String getReason() { return reason; }

    public boolean hasExpired() { return expires != null && expires.before(new Date()); }
}
