package br.com.torsania.trupemod.profile;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** The profile hub (the player, friends, friend requests, other players, chats) and one chat. */
public final class ProfileCatalog {

    public record User(int id, String name) {}

    public record ChatSummary(int userId, String name, String lastMessage, long at) {}

    /** requests: received friend requests; sent: requests waiting for the other player; players: everyone else. */
    public record Data(int id, String name, double coins, boolean donor, List<User> friends, List<User> requests,
            List<User> sent, List<User> players, List<ChatSummary> chats) {}

    public record Message(int fromId, String fromName, String text, long at, boolean mine) {}

    /** The conversation with userId, oldest message first. */
    public record Chat(int userId, String name, List<Message> messages) {}

    public static Data parse(String json) {
        return SiteJson.parseFilled(json, Data.class);
    }

    public static Chat parseChat(String json) {
        return SiteJson.parseFilled(json, Chat.class);
    }
}
