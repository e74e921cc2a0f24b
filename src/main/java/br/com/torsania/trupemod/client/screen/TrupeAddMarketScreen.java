/*
 * Form for listing the item the server is holding for this session: title, description, price and
 * a payment method cycled by a button. "Publicar" sets capture to 1. While capture is above zero,
 * render draws only the item icon screen. After CAPTURE_TICKS ticks, tick reads the frame back,
 * encodes it and sends the post payload with the field values. pending tracks whether the item is
 * still held: any ok status clears it, and closing while it is set sends a cancel so the item is
 * returned.
 */
package br.com.torsania.trupemod.client.screen;

import static br.com.torsania.trupemod.client.economy.EconomyClientCache.format;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.marketplace.AddMarketCatalog;
import br.com.torsania.trupemod.network.TrupePayloads;

import java.util.List;

import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** Lists the item the server took from the hand; publishing sends the icon read back from a frame. */
public class TrupeAddMarketScreen extends TrupeAppScreen {
    /** Default: ticks the icon is drawn before the read-back. */
    private static final int CAPTURE_TICKS = 2;
    /**
     * Height of one form row; the form uses five.
     */
    private static final int FIELD = 22;
    private final AddMarketCatalog.Data data;
    private final TrupeItemIconCaptureScreen icon;
    private EditBox titleBox;
    private EditBox descriptionBox;
    private EditBox priceBox;
    private int payment;
    private int capture;
    /** The item still waits in the server's session (cancel returns it). */
    private boolean pending = true;

    public TrupeAddMarketScreen(AddMarketCatalog.Data data, String status) {
        super("Anunciar no Mercado", status);
        this.data = data;
        this.icon = new TrupeItemIconCaptureScreen(0, data.itemId(), data.amount(), 0);
    }

    /** A success (published or cancelled) means the session's item is gone. */
    @Override
    public void showStatus(String message, boolean ok) {
        // Once cleared, pending never becomes true again, so a later close sends no cancel.
        pending &= !ok;
        super.showStatus(message, ok);
    }

    @Override
    protected int reserved() {
        // Five form rows: three boxes, the payment button and the button row, 5 × 22 = 110 px.
        return 5 * FIELD;
    }

    @Override
    protected void rows(List<Row> out) {
        out.add(text("Item: " + data.amount() + "x " + data.itemName(), GOLD));
        out.add(text("Moedas: " + format(data.coins()) + " · Anúncios ativos: " + data.activeListings(), GREY));
    }

    @Override
    protected void init() {
        super.init();
        int y = fieldsTop();
        titleBox = box(y, "Título", 60, titleBox);
        descriptionBox = box(y + FIELD, "Descrição", 200, descriptionBox);
        priceBox = box(y + 2 * FIELD, "Preço", 12, priceBox);
        addRenderableWidget(Button.builder(paymentLabel(), b -> {
            // Cycles through the methods: with 3 methods, 0→1→2→0. The max(1, ...) keeps the
            // modulus at 1 when the list is empty, so payment stays 0.
            payment = (payment + 1) % Math.max(1, data.paymentMethods().size());
            b.setMessage(paymentLabel());
        }).bounds(left + 70, y + 3 * FIELD, width - 76, 18).build());
        // Only starts the capture; the post is sent from tick once the icon has been drawn.
        addRenderableWidget(Button.builder(Component.literal("Publicar"), b -> capture = 1)
                .bounds(left + 70, y + 4 * FIELD, 80, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Cancelar"), b -> send(new TrupePayloads.MarketplaceCancelPayload()))
                .bounds(left + 154, y + 4 * FIELD, 80, 18).build());
    }

    /**
     * init runs again on resize and rebuild, so the old box's text is copied into the new one; max
     * is the character limit.
     */
    private EditBox box(int y, String label, int max, EditBox old) {
        EditBox box = new EditBox(font, left + 70, y, width - 76, 18, Component.literal(label));
        box.setMaxLength(max);
        if (old != null) {
            box.setValue(old.getValue());
        }
        return addRenderableWidget(box);
    }

    private Component paymentLabel() {
        List<AddMarketCatalog.PaymentMethod> methods = data.paymentMethods();
        // An empty list shows a dash instead of indexing into it.
        return Component.literal("Pagamento: " + (methods.isEmpty() ? "—" : methods.get(payment).name()));
    }

    @Override
    public void tick() {
        // capture 1 becomes 2 and returns; on the next tick 2 is not below 2, so the read-back
        // runs, which gives the icon about two ticks on screen.
        if (capture == 0 || capture++ < CAPTURE_TICKS) {
            return;
        }
        // Framebuffer pixels per GUI unit, e.g. 1708 / 427 = 4.0, which encode uses to map GUI
        // coordinates onto the frame.
        double scale = (double) minecraft.getMainRenderTarget().width / width;
        Screenshot.takeScreenshot(minecraft.getMainRenderTarget(), frame -> {
            // If encoding fails the image stays empty and the post is still sent.
            String image = "";
            try (frame) {
                image = TrupeItemIconCaptureScreen.encode(frame, scale);
            } catch (Exception e) {
                TrupeMod.LOGGER.warn("Falha ao capturar o icone do anuncio", e);
            }
            List<AddMarketCatalog.PaymentMethod> methods = data.paymentMethods();
            send(new TrupePayloads.MarketplacePostPayload(titleBox.getValue().trim(), descriptionBox.getValue().trim(),
                    priceBox.getValue().trim(), methods.isEmpty() ? "" : methods.get(payment).id(), image));
        });
        // Reset right after the request, so render shows the form again.
        capture = 0;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // During a capture only the icon is drawn, so the read-back frame holds nothing else.
        if (capture > 0) {
            icon.render(graphics, mouseX, mouseY, partialTick);
            return;
        }
        super.render(graphics, mouseX, mouseY, partialTick);
        String[] labels = {"Título", "Descrição", "Preço", "Pagamento"};
        for (int i = 0; i < labels.length; i++) {
            // Labels line up with the first four form rows, 5 px down for vertical centring.
            graphics.drawString(font, labels[i], left + 6, fieldsTop() + i * FIELD + 5, WHITE);
        }
    }

    /** Leaving without publishing gives the item back. */
    @Override
    public void onClose() {
        if (pending) {
            send(new TrupePayloads.MarketplaceCancelPayload());
        }
        super.onClose();
    }
}
