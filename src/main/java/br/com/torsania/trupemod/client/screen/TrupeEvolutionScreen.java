/*
 * Shows the tool in the main hand with its nodes; each node's button and refresh send an
 * EvolutionActionPayload for "mainhand", and updateData() swaps in the server's reply and
 * rebuilds. init() and render() both start at y = 70 and step 22, keeping each node's text beside
 * its button.
 */
package br.com.torsania.trupemod.client.screen;

import br.com.torsania.trupemod.evolution.EvolutionCatalog;
import br.com.torsania.trupemod.network.TrupePayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The evolution app: the held tool's level and nodes, a raise button per node, refresh and a status line. */
public class TrupeEvolutionScreen extends ClassFeatureScreenBase {
    private EvolutionCatalog.Data data;

    public TrupeEvolutionScreen(EvolutionCatalog.Data data, String status) {
        super("Evolução");
        this.data = data;
        showStatus(status, true);
    }

    public void updateData(EvolutionCatalog.Data data, String status, boolean ok) {
        this.data = data;
        showStatus(status, ok);
        rebuildWidgets();
    }

    @Override
    protected void init() {
        int y = 70;
        if (data.hasTool()) {
            for (EvolutionCatalog.Node node : data.nodes()) {
                // Each click asks for one rank of that node; the nodes and their buttons exist
                // only while a tool is held.
                button("+ " + node.name(), width / 2 + 80, y, 90, 18, b -> send("upgrade", node.id(), 1));
                y += 22;
            }
        }
        button("Atualizar", width / 2 - 105, height - 28, 100, 20, b -> send("refresh", "", 0));
        addCloseButton(width / 2 + 5);
    }

    private void send(String action, String nodeId, int amount) {
        // "refresh" is sent with an empty node id and amount 0.
        ClientPacketDistributor.sendToServer(new TrupePayloads.EvolutionActionPayload(action, "mainhand", nodeId, amount));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = width / 2 - 170;
        if (!data.hasTool()) {
            graphics.drawString(font, "Segure uma ferramenta na mão para evoluí-la.", x, 30, 0xFFFFD700);
            // Without a tool only the hint is drawn, matching init(), which then adds no node
            // buttons.
            return;
        }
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
}
