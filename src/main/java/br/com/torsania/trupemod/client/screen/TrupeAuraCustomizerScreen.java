/*
 * Edits a local copy of the aura settings: the toggle and the color buttons change enabled and
 * color and rebuild, Salvar sends both as a JSON object and shows a pending status, and onSaved()
 * then replaces the copy with what the client state holds. The title line is drawn in the chosen
 * color.
 */
package br.com.torsania.trupemod.client.screen;

import static br.com.torsania.trupemod.api.SiteJson.obj;

import br.com.torsania.trupemod.client.playerclass.AuraCustomizationClientState;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.playerclass.AuraCustomizerCatalog;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Aura customizer: turn the class aura on or off and pick its color; Salvar sends AuraCustomizeSave. */
public class TrupeAuraCustomizerScreen extends ClassFeatureScreenBase {
    private final AuraCustomizerCatalog.Data data;
    private boolean enabled;
    private String color;

    public TrupeAuraCustomizerScreen(AuraCustomizerCatalog.Data data) {
        super("Aura");
        this.data = data;
        this.enabled = data.enabled();
        this.color = data.color();
    }

    @Override
    protected void init() {
        button(enabled ? "Aura: ligada" : "Aura: desligada", width / 2 - 75, 44, 150, 20, b -> {
            enabled = !enabled;
            rebuildWidgets();
        });
        // Buttons step 52 pixels, so starting n * 26 left of center centers the row; four colors
        // start 104 pixels left.
        int x = width / 2 - data.colors().size() * 26;
        for (String option : data.colors()) {
            // The chosen color is bracketed and disabled, matching case-insensitively.
            boolean chosen = option.equalsIgnoreCase(color);
            button(chosen ? "[" + option + "]" : option, x, 74, 50, 20, b -> {
                color = option;
                rebuildWidgets();
            }).active = !chosen;
            x += 52;
        }
        button("Salvar", width / 2 - 50, height - 54, 100, 20, b -> {
            ClientPacketDistributor.sendToServer(new TrupePayloads.AuraCustomizeSavePayload(
                    obj("enabled", enabled, "color", color).toString()));
            showStatus("Salvando...", true);
        });
        addCloseButton(width / 2 - 50);
    }

    @Override
    protected void onSaved() {
        // The AuraCustomizationSync arrives before the result: show what the server kept.
        enabled = AuraCustomizationClientState.enabled();
        color = AuraCustomizationClientState.color();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drops the first character, reads the rest as hex and forces full alpha, so "#FF8800"
        // draws as 0xFFFF8800.
        graphics.drawCenteredString(font, "Aura " + data.aura() + " - cor " + color, width / 2, 28,
                0xFF000000 | Integer.parseInt(color.substring(1), 16));
    }
}
