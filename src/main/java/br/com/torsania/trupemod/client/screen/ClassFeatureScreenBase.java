/*
 * Base for screens that show a title, a status line and a close button. Subclasses add their
 * widgets in init through button() and addCloseButton(). applyResult sets the status and, on
 * success, runs onSaved. It then calls rebuildWidgets so init runs again with the updated values;
 * the status lives in fields and survives that rebuild.
 */
package br.com.torsania.trupemod.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Shared part of the RPG, evolution and class screens: the title, the status line and the close button. */
abstract class ClassFeatureScreenBase extends Screen {
    private String status = "";
    private boolean statusOk = true;

    ClassFeatureScreenBase(String title) {
        super(Component.literal(title));
    }

    /** The server's answer to a save; on success the screen takes the saved values. */
    public void applyResult(boolean ok, String message) {
        showStatus(message, ok);
        if (ok) {
            // Runs before rebuildWidgets, so widgets rebuilt in init already see the saved values.
            onSaved();
        }
        rebuildWidgets();
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void onSaved() {}

    public void showStatus(String message, boolean ok) {
        status = message == null ? "" : message;
        statusOk = ok;
    }

    protected Button button(String label, int x, int y, int w, int h, Button.OnPress onPress) {
        return addRenderableWidget(Button.builder(Component.literal(label), onPress).bounds(x, y, w, h).build());
    }

    protected void addCloseButton(int x) {
        // The close button sits 28 px above the bottom, below the status line at height - 42.
        button("Fechar", x, height - 28, 100, 20, b -> onClose());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFFFF);
        if (!status.isEmpty()) {
            graphics.drawCenteredString(font, status, width / 2, height - 42, statusOk ? 0xFF80FF80 : 0xFFFF6060);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
