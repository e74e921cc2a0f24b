/*
 * Profile app with two modes chosen by chat: null shows the hub sections, otherwise the open
 * chat's messages plus a text field and send button in the strip kept by reserved(). Every action
 * sends a ProfileActionPayload; updateHub() and updateChat() bring in the replies and rebuild.
 * Back from a chat returns to the hub; back from the hub leaves the app.
 */
package br.com.torsania.trupemod.client.screen;

import static br.com.torsania.trupemod.client.economy.EconomyClientCache.format;

import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.profile.ProfileCatalog;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** The profile app: the hub (friends, requests, chats, players) and one chat with a text field. */
public class TrupeProfileScreen extends TrupeAppScreen {
    /** Default field limit; the site enforces its own. */
    private static final int MAX_MESSAGE = 256;
    private ProfileCatalog.Data hub;
    private ProfileCatalog.Chat chat;
    /**
     * Text typed in the chat field; kept across rebuilds such as page turns and cleared when a new
     * chat arrives.
     */
    private String draft = "";

    public TrupeProfileScreen(ProfileCatalog.Data hub, String status) {
        super("Perfil", status);
        this.hub = hub;
    }

    /**
     * While a chat is open the new hub is stored but the chat stays on screen.
     */
    public void updateHub(ProfileCatalog.Data hub, String status) {
        this.hub = hub;
        showStatus(status, true);
        rebuildWidgets();
    }

    /** Shows the chat (newest messages); a null hub keeps the one shown. */
    public void updateChat(ProfileCatalog.Chat chat, ProfileCatalog.Data hub, String status) {
        this.chat = chat;
        if (hub != null) {
            this.hub = hub;
        }
        draft = "";
        showStatus(status, true);
        // Messages end with the newest, so jumping to the last page shows them.
        page(Integer.MAX_VALUE);
        rebuildWidgets();
    }

    private static void action(String action, int userId, String text, boolean accept) {
        send(new TrupePayloads.ProfileActionPayload(action, userId, text, accept));
    }

    private static Action chatWith(int userId) {
        return act("Conversar", () -> action("chat_open", userId, "", false));
    }

    private static <T> void section(List<Row> out, String name, List<T> items, Function<T, Row> row) {
        if (!items.isEmpty()) {
            out.add(text(name, GOLD));
            items.forEach(item -> out.add(row.apply(item)));
        }
    }

    @Override
    protected int reserved() {
        // 22 pixels fit the 18-tall field and button above the footer.
        return chat == null ? 0 : 22;
    }

    @Override
    protected void rows(List<Row> out) {
        if (chat != null) {
            out.add(text("Conversa com " + chat.name(), GOLD));
            if (chat.messages().isEmpty()) {
                out.add(text("Nenhuma mensagem ainda.", GREY));
            }
            for (ProfileCatalog.Message m : chat.messages()) {
                // Own messages are labeled "Você" and drawn in light blue.
                wrap(out, (m.mine() ? "Você" : m.fromName()) + ": " + m.text(), m.mine() ? 0xFF9FE0FF : WHITE);
            }
            return;
        }
        out.add(text(hub.name() + " — " + format(hub.coins()) + " moedas" + (hub.donor() ? " · Doador" : ""), GOLD));
        if (hub.friends().isEmpty()) {
            out.add(text("Nenhum amigo ainda.", GREY));
        }
        section(out, "Amigos", hub.friends(), u -> row(u.name(), chatWith(u.id()),
                act("Remover", () -> action("friend_remove", u.id(), "", false))));
        // Accept and decline both send "friend_accept", told apart only by the flag.
        section(out, "Pedidos recebidos", hub.requests(), u -> row(u.name(),
                act("Aceitar", () -> action("friend_accept", u.id(), "", true)),
                act("Recusar", () -> action("friend_accept", u.id(), "", false))));
        section(out, "Pedidos enviados", hub.sent(), u -> text(u.name() + " (aguardando)", GREY));
        section(out, "Conversas", hub.chats(), c -> row(c.name() + ": " + c.lastMessage(), chatWith(c.userId())));
        section(out, "Jogadores", hub.players(), u -> row(u.name(), chatWith(u.id()),
                act("Adicionar", () -> action("friend_add", u.id(), "", false))));
    }

    @Override
    protected void init() {
        super.init();
        if (chat == null) {
            return;
        }
        // The field leaves room at the right for the 56-wide Enviar button.
        EditBox input = new EditBox(font, left + 6, fieldsTop() + 2, width - 70, 18, Component.literal("Mensagem"));
        input.setMaxLength(MAX_MESSAGE);
        // Restores the draft because each rebuild creates a new field.
        input.setValue(draft);
        input.setResponder(text -> draft = text);
        addRenderableWidget(input);
        int userId = chat.userId();
        addRenderableWidget(Button.builder(Component.literal("Enviar"), b -> action("chat_send", userId, draft, false))
                .bounds(left + width - 60, fieldsTop() + 2, 56, 18).build());
    }

    /** From a chat, back goes to the hub. */
    @Override
    public void onClose() {
        if (chat == null) {
            super.onClose();
            return;
        }
        // Back from a chat shows the hub from its first page.
        chat = null;
        page(0);
        rebuildWidgets();
    }
}
