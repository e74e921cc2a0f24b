/*
 * Read-only class panel: render() lists the level, description and one line per power, and init()
 * adds only the aura request button, when the class has an aura, and the close button.
 */
package br.com.torsania.trupemod.client.screen;

import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.playerclass.ClassFeaturePanelCatalog;
import br.com.torsania.trupemod.playerclass.ClassPowerManagerCatalog;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Class panel: the class, its description and powers; opens the aura customizer (AuraOpenRequest). */
public class TrupeClassFeatureScreen extends ClassFeatureScreenBase {
    private final ClassFeaturePanelCatalog.Data data;

    public TrupeClassFeatureScreen(ClassFeaturePanelCatalog.Data data) {
        super(data.className());
        this.data = data;
    }

    @Override
    protected void init() {
        // A blank aura name means the class has no aura, so no button.
        if (!data.aura().isBlank()) {
            button("Personalizar aura", width / 2 - 105, height - 28, 100, 20,
                    b -> ClientPacketDistributor.sendToServer(TrupePayloads.AuraOpenRequestPayload.INSTANCE));
        }
        addCloseButton(width / 2 + 5);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = width / 2 - 170;
        graphics.drawString(font, "Nivel " + data.level() + " - " + data.description(), x, 30, 0xFFFFD700);
        int y = 50;
        for (ClassPowerManagerCatalog.Power power : data.powers()) {
            // Locked powers are grey and name their unlock level; lines sit 14 pixels apart from y
            // = 50.
            graphics.drawString(font, power.name() + ": " + power.manaCost() + " mana, recarga " + power.cooldownSeconds()
                    + "s, dura " + power.durationSeconds() + "s"
                    + (power.unlocked() ? "" : " (nivel " + power.unlockLevel() + ")"),
                    x, y, power.unlocked() ? 0xFFFFFFFF : 0xFF888888);
            y += 14;
        }
    }
}
