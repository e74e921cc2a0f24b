// Stand-in for the host (Minecraft): a ban: by whom, until when (null = forever) and why.
package net.minecraft.server.players;

import java.util.Date;

public abstract class BanListEntry<T> extends StoredUserEntry<T> {
    protected final String source;
    protected final Date expires;
    protected final String reason;

    public BanListEntry(T user, Date created, String source, Date expires, String reason) {
        super(user);
        this.source = source == null ? "(Unknown)" : source;
        this.expires = expires;
        this.reason = reason == null ? "Banned by an operator." : reason;
    }

    public String getSource() { return source; }
    public String getReason() { return reason; }

    public boolean hasExpired() { return expires != null && expires.before(new Date()); }
}
