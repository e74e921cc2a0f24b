// Stand-in for the host (Minecraft): what clicking a chat component does.
package net.minecraft.network.chat;

import java.net.URI;

public sealed interface ClickEvent {
    Action action();

    /**
     * The host's enum also has OPEN_FILE and CHANGE_PAGE.
     */
    enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD }

    record OpenUrl(URI uri) implements ClickEvent {
        public Action action() { return Action.OPEN_URL; }
    }

    record RunCommand(String command) implements ClickEvent {
        public Action action() { return Action.RUN_COMMAND; }
    }

    record SuggestCommand(String command) implements ClickEvent {
        public Action action() { return Action.SUGGEST_COMMAND; }
    }

    record CopyToClipboard(String value) implements ClickEvent {
        public Action action() { return Action.COPY_TO_CLIPBOARD; }
    }
}
