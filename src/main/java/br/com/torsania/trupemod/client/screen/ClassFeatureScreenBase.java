package br.com.torsania.trupemod.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Shared part of the class-feature screens that save: the status line and the save result. */
abstract class ClassFeatureScreenBase extends Screen {
    private String status = "";
    private boolean statusOk = true;

    ClassFeatureScreenBase(String title) {
        super(Component.literal(title));
    }

    /** The server's answer to a save; on success the screen takes the saved values. */
    public void applyResult(boolean ok, String message) {
        status = message == null ? "" : message;
        statusOk = ok;
        if (ok) {
            onSaved();
        }
        rebuildWidgets();
    }

    protected abstract void onSaved();

    protected void showStatus(String message) {
        status = message;
        statusOk = true;
    }

    protected void addCloseButton() {
        addRenderableWidget(Button.builder(Component.literal("Fechar"), b -> onClose())
                .bounds(width / 2 - 50, height - 28, 100, 20).build());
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
