/*
 * Lists the class's powers as buttons; clicking an unlocked, unselected one sends it as the new
 * selection and remembers it in pending, which onSaved() then makes selected. render() draws each
 * power's costs beside its button using the same 24-pixel spacing as init().
 */
package br.com.torsania.trupemod.client.screen;

import static br.com.torsania.trupemod.api.SiteJson.obj;

import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.playerclass.ClassFeatureKind;
import br.com.torsania.trupemod.playerclass.ClassPowerManagerCatalog;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Power manager: the class's powers; choosing one makes it the power key's power (ClassFeatureSave). A class with an
 * aura opens the aura customizer from here (AuraOpenRequest).
 */
public class TrupePowerManagerScreen extends ClassFeatureScreenBase {
    private final ClassPowerManagerCatalog.Data data;
    private String selected;
    /**
     * The last power sent for saving; empty until select() runs.
     */
    private String pending = "";

    public TrupePowerManagerScreen(ClassPowerManagerCatalog.Data data) {
        super("Gerenciar poderes");
        this.data = data;
        this.selected = data.selected();
    }

    @Override
    protected void init() {
        int y = 50;
        for (ClassPowerManagerCatalog.Power power : data.powers()) {
            String label = power.id().equals(selected) ? "> " + power.name() + " <"
                    : power.unlocked() ? power.name() : power.name() + " (nivel " + power.unlockLevel() + ")";
            // Only unlocked powers other than the selected one can be clicked.
            button(label, width / 2 - 170, y, 150, 20, b -> select(power.id())).active =
                    power.unlocked() && !power.id().equals(selected);
            y += 24;
        }
        if (!data.aura().isBlank()) {
            button("Personalizar aura", width / 2 - 170, y, 150, 20,
                    b -> ClientPacketDistributor.sendToServer(TrupePayloads.AuraOpenRequestPayload.INSTANCE));
        }
        addCloseButton(width / 2 - 50);
    }

    private void select(String powerId) {
        // selected changes only in onSaved(), so the highlight stays on the old power until the
        // save result.
        pending = powerId;
        ClientPacketDistributor.sendToServer(new TrupePayloads.ClassFeatureSavePayload(
                ClassFeatureKind.POWER_MANAGER.id(), obj("selected", powerId).toString()));
        showStatus("Salvando...", true);
    }

    @Override
    protected void onSaved() {
        // Before any select(), pending is empty and the selection is kept.
        if (!pending.isEmpty()) {
            selected = pending;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, data.className() + " - nivel " + data.level(), width / 2 - 170, 30, 0xFFFFD700);
        int y = 50;
        for (ClassPowerManagerCatalog.Power power : data.powers()) {
            graphics.drawString(font, power.manaCost() + " mana, recarga " + power.cooldownSeconds() + "s, dura "
                    + power.durationSeconds() + "s", width / 2 - 10, y + 6, 0xFFDDDDDD);
            y += 24;
        }
    }
}
