// Stand-in for the host (Minecraft): the banned players, kept in a JSON file (banned-players.json) as vanilla does.
package net.minecraft.server.players;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.UUID;

public class UserBanList extends StoredUserList<NameAndId, UserBanListEntry> {
    private final File file;

    /** Loads the file's bans (uuid, name, reason) when it exists. */
    public UserBanList(File file) {
        this.file = file;
        try {
            if (file.exists()) {
                for (JsonElement e : JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    // Only uuid, name and reason are read, so a loaded ban never expires, while
                    // Minecraft also reads created, source and expires.
                    super.add(new UserBanListEntry(new NameAndId(UUID.fromString(o.get("uuid").getAsString()),
                            o.get("name").getAsString()), null, "Server", null, o.has("reason") ? o.get("reason").getAsString() : null));
                }
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    @Override
    protected String getKeyForUser(NameAndId user) { return user.id().toString(); }

    public boolean isBanned(NameAndId user) {
        UserBanListEntry e = get(user);
        return e != null && !e.hasExpired();
    }

    @Override public synchronized void add(UserBanListEntry entry) { super.add(entry); save(); }
    @Override public synchronized void remove(NameAndId user) { super.remove(user); save(); }

    private void save() {
        JsonArray all = new JsonArray();
        for (UserBanListEntry e : getEntries()) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", e.getUser().id().toString());
            o.addProperty("name", e.getUser().name());
            o.addProperty("reason", e.getReason());
            all.add(o);
        }
        // A write failure throws here, where Minecraft logs it and keeps the change in memory.
        try { Files.writeString(file.toPath(), all.toString()); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
