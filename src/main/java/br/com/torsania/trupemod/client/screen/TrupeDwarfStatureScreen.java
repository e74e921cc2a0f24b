/*
 * Edits a local stature scale: - and + move it by data.step() within data.min() and data.max() and
 * rebuild, which re-enables or disables them; Salvar sends the scale as JSON under the dwarf
 * stature feature id. render() shows the scale and limits as percentages.
 */
package br.com.torsania.trupemod.client.screen;

import static br.com.torsania.trupemod.api.SiteJson.obj;

import br.com.torsania.trupemod.client.playerclass.DwarfStatureClientState;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.playerclass.ClassFeatureKind;
import br.com.torsania.trupemod.playerclass.DwarfStatureCatalog;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Dwarf stature: - and + change the height by one step within the limits; Salvar sends ClassFeatureSave. */
public class TrupeDwarfStatureScreen extends ClassFeatureScreenBase {
    private final DwarfStatureCatalog.Data data;
    private double scale;

    public TrupeDwarfStatureScreen(DwarfStatureCatalog.Data data) {
        super("Estatura do anao");
        this.data = data;
        this.scale = data.scale();
    }

    @Override
    protected void init() {
        double step = data.step();
        // The 1e-6 margin keeps floating-point error from disabling a step that lands exactly on a
        // limit.
        button("-", width / 2 - 80, 50, 30, 20, b -> change(-step)).active = scale - step >= data.min() - 1e-6;
        button("+", width / 2 + 50, 50, 30, 20, b -> change(step)).active = scale + step <= data.max() + 1e-6;
        button("Salvar", width / 2 - 50, height - 54, 100, 20, b -> {
            ClientPacketDistributor.sendToServer(new TrupePayloads.ClassFeatureSavePayload(
                    ClassFeatureKind.DWARF_STATURE.id(), obj("scale", scale).toString()));
            showStatus("Salvando...", true);
        });
        addCloseButton(width / 2 - 50);
    }

    private void change(double delta) {
        // Clamps, then rounds to two decimals. Example: 0.85 - 0.05 gives about 0.7999999, clamped
        // to min 0.8 and rounded to 0.80, after which the "-" check fails and the button is
        // disabled.
        scale = Math.round(Math.max(data.min(), Math.min(data.max(), scale + delta)) * 100) / 100.0D;
        rebuildWidgets();
    }

    @Override
    protected void onSaved() {
        // The DwarfStatureSync arrives before the result: show the stature the server kept.
        scale = DwarfStatureClientState.scale();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, "Estatura: " + Math.round(scale * 100) + "%", width / 2, 56, 0xFFFFD700);
        graphics.drawCenteredString(font, "Limites: " + Math.round(data.min() * 100) + "% a "
                + Math.round(data.max() * 100) + "%", width / 2, 80, 0xFFDDDDDD);
    }
}
