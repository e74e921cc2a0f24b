package br.com.torsania.trupemod.profile;

import static br.com.torsania.trupemod.api.SiteJson.list;
import static br.com.torsania.trupemod.api.SiteJson.text;

import br.com.torsania.trupemod.api.SiteJson;

import java.util.List;

/** The profile hub (the player, friends, friend requests, other players, chats) and one chat. */
public final class ProfileCatalog {

    public record User(int id, String name) {
        public User {
            name = text(name);
        }
    }

    public record ChatSummary(int userId, String name, String lastMessage, long at) {
        public ChatSummary {
            name = text(name);
            lastMessage = text(lastMessage);
        }
    }

    /** requests: received friend requests; sent: requests waiting for the other player; players: everyone else. */
    public record Data(int id, String name, double coins, boolean donor, List<User> friends, List<User> requests,
            List<User> sent, List<User> players, List<ChatSummary> chats) {
        public Data {
            name = text(name);
            friends = list(friends);
            requests = list(requests);
            sent = list(sent);
            players = list(players);
            chats = list(chats);
        }
    }

    public record Message(int fromId, String fromName, String text, long at, boolean mine) {
        public Message {
            fromName = SiteJson.text(fromName);
            text = SiteJson.text(text);
        }
    }

    /** The conversation with userId, oldest message first. */
    public record Chat(int userId, String name, List<Message> messages) {
        public Chat {
            name = text(name);
            messages = list(messages);
        }
    }

    private ProfileCatalog() {
    }

    public static Data parse(String json) {
        return SiteJson.parse(json, Data.class);
    }

    public static Chat parseChat(String json) {
        return SiteJson.parse(json, Chat.class);
    }
}
