package br.com.torsania.trupemod.client.screen;

import br.com.torsania.trupemod.client.playerclass.AuraCustomizationClientState;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.playerclass.AuraCustomizerCatalog;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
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
        addRenderableWidget(Button.builder(Component.literal(enabled ? "Aura: ligada" : "Aura: desligada"), b -> {
            enabled = !enabled;
            rebuildWidgets();
        }).bounds(width / 2 - 75, 44, 150, 20).build());
        int x = width / 2 - data.colors().size() * 26;
        for (String option : data.colors()) {
            Button button = addRenderableWidget(Button.builder(Component.literal(option.equalsIgnoreCase(color) ? "[" + option + "]" : option),
                    b -> {
                        color = option;
                        rebuildWidgets();
                    }).bounds(x, 74, 50, 20).build());
            button.active = !option.equalsIgnoreCase(color);
            x += 52;
        }
        addRenderableWidget(Button.builder(Component.literal("Salvar"), b -> save())
                .bounds(width / 2 - 50, height - 54, 100, 20).build());
        addCloseButton();
    }

    private void save() {
        JsonObject body = new JsonObject();
        body.addProperty("enabled", enabled);
        body.addProperty("color", color);
        ClientPacketDistributor.sendToServer(new TrupePayloads.AuraCustomizeSavePayload(body.toString()));
        showStatus("Salvando...");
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
        graphics.drawCenteredString(font, "Aura " + data.aura() + " - cor " + color, width / 2, 28,
                0xFF000000 | Integer.parseInt(color.substring(1), 16));
    }
}
