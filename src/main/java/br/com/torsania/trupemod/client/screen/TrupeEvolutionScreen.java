package br.com.torsania.trupemod.client.screen;

import br.com.torsania.trupemod.evolution.EvolutionCatalog;
import br.com.torsania.trupemod.network.TrupePayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The evolution app: the held tool's level and nodes, a raise button per node (EvolutionAction
 * "upgrade"), refresh, and a status line.
 */
public class TrupeEvolutionScreen extends Screen {
    private EvolutionCatalog.Data data;
    private String status;
    private boolean statusOk = true;

    public TrupeEvolutionScreen(EvolutionCatalog.Data data, String status) {
        super(Component.literal("Evolução"));
        this.data = data;
        this.status = status == null ? "" : status;
    }

    public void updateData(EvolutionCatalog.Data data, String status, boolean ok) {
        this.data = data;
        this.status = status == null ? "" : status;
        this.statusOk = ok;
        rebuildWidgets();
    }

    @Override
    protected void init() {
        int y = 70;
        if (data.hasTool()) {
            for (EvolutionCatalog.Node node : data.nodes()) {
                addRenderableWidget(Button.builder(Component.literal("+ " + node.name()),
                        b -> send("upgrade", node.id(), 1)).bounds(width / 2 + 80, y, 90, 18).build());
                y += 22;
            }
        }
        addRenderableWidget(Button.builder(Component.literal("Atualizar"), b -> send("refresh", "", 0))
                .bounds(width / 2 - 105, height - 28, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Fechar"), b -> onClose())
                .bounds(width / 2 + 5, height - 28, 100, 20).build());
    }

    private void send(String action, String nodeId, int amount) {
        ClientPacketDistributor.sendToServer(new TrupePayloads.EvolutionActionPayload(action, data.slot(), nodeId, amount));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = width / 2 - 170;
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFFFF);
        if (!data.hasTool()) {
            graphics.drawString(font, "Segure uma ferramenta na mão para evoluí-la.", x, 30, 0xFFFFD700);
        } else {
            graphics.drawString(font, data.toolName() + " — nível " + data.level() + "  XP " + data.xp() + "/" + data.xpToNext(),
                    x, 30, 0xFFFFD700);
            graphics.drawString(font, data.materialName() + ": " + data.materialCount() + "  (custo por rank: " + data.nodeCost() + ")",
                    x, 44, 0xFFDDDDDD);
            int y = 70;
            for (EvolutionCatalog.Node node : data.nodes()) {
                graphics.drawString(font, node.name() + " " + node.rank() + "/" + node.maxRank() + " — " + node.description(),
                        x, y + 5, 0xFFFFFFFF);
                y += 22;
            }
        }
        if (!status.isEmpty()) {
            graphics.drawCenteredString(font, status, width / 2, height - 42, statusOk ? 0xFF80FF80 : 0xFFFF6060);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
