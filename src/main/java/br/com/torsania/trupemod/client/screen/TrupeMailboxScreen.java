/*
 * Lists the player's waiting deliveries as app rows, each with a Resgatar action that sends its id
 * in a MailboxClaimPayload; updateMailbox() replaces the data and rebuilds.
 */
package br.com.torsania.trupemod.client.screen;

import br.com.torsania.trupemod.mailbox.MailboxCatalog;
import br.com.torsania.trupemod.network.TrupePayloads;

import java.util.List;

/** The mailbox app: deliveries waiting for the player, each with a claim button. */
public class TrupeMailboxScreen extends TrupeAppScreen {
    private MailboxCatalog.Data data;

    public TrupeMailboxScreen(MailboxCatalog.Data data, String status) {
        super("Mochila", status);
        this.data = data;
    }

    /** A null mailbox keeps the one shown. */
    public void updateMailbox(MailboxCatalog.Data data, String status, boolean ok) {
        if (data != null) {
            this.data = data;
        }
        showStatus(status, ok);
        rebuildWidgets();
    }

    @Override
    protected void rows(List<Row> out) {
        int n = data.deliveries().size();
        // The header row shows either the count or the empty notice.
        out.add(n == 0 ? text("Nenhum item esperando na mochila.", GREY) : text(n + " item(ns) para resgatar", GOLD));
        for (MailboxCatalog.Delivery d : data.deliveries()) {
            String from = switch (d.source()) {
                case "loja" -> "Loja";
                case "marketplace" -> "Mercado";
                case "marketplace-cancelado" -> "Anúncio cancelado";
                // Unknown sources are shown as the raw string.
                default -> d.source();
            };
            out.add(row(d.title() + " x" + d.amount() + " · " + from,
                    act("Resgatar", () -> send(new TrupePayloads.MailboxClaimPayload(d.id())))));
        }
    }
}
