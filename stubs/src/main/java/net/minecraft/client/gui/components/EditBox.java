// Stand-in for the host (Minecraft): a one-line text field.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    /** Vanilla's default maximum length. */
    public static final int DEFAULT_MAX_LENGTH = 32;
    private String value = "";
    private int maxLength = DEFAULT_MAX_LENGTH;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() { return value; }

    /** Cut to the maximum length; the responder hears a change. */
    public void setValue(String text) {
        String next = text == null ? "" : text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (!next.equals(value)) {
            value = next;
            if (responder != null) { responder.accept(value); }
        }
    }

    /** Typing: appends at the end (the cursor stays at the end here). */
    public void insertText(String text) { setValue(value + text); }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.record("campo", getX(), getY(), width, height, getMessage().getString() + ": [" + value + "]", 0);
    }
}
