package br.com.torsania.trupemod.client.screen;

import br.com.torsania.trupemod.client.rpg.RpgClientCache;
import br.com.torsania.trupemod.client.rpg.RpgRankingClientCache;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.rpg.RpgCatalog;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The RPG app: profile, stat buttons (RpgAction "spend"), class choice while classless, power use,
 * the class menu (ClassFeatureOpenRequest), the ranking (RpgAction "ranking") and a status line.
 */
public class TrupeRpgScreen extends Screen {
    private RpgCatalog.Data data;
    private String status;
    private boolean statusOk = true;
    private boolean showRanking;

    public TrupeRpgScreen(RpgCatalog.Data data, String status) {
        super(Component.literal("RPG"));
        this.data = data;
        this.status = status == null ? "" : status;
    }

    public void updateProfile(RpgCatalog.Data data, String status, boolean ok) {
        this.data = data;
        showStatus(status, ok);
        rebuildWidgets();
    }

    public void showStatus(String status, boolean ok) {
        this.status = status == null ? "" : status;
        this.statusOk = ok;
    }

    @Override
    protected void init() {
        int x = width / 2 + 40;
        int y = 60;
        for (RpgCatalog.Stat stat : data.stats()) {
            addRenderableWidget(Button.builder(Component.literal("+ " + stat.name()),
                    b -> send("spend", stat.id(), 1)).bounds(x, y, 100, 18).build());
            y += 20;
        }
        y += 6;
        if (data.playerClass().isEmpty()) {
            for (Map.Entry<String, String> c : RpgClientCache.classes().entrySet()) {
                addRenderableWidget(Button.builder(Component.literal("Classe: " + c.getValue()),
                        b -> send("class", c.getKey(), 0)).bounds(x, y, 160, 18).build());
                y += 20;
            }
        } else {
            addRenderableWidget(Button.builder(Component.literal("Usar poder"), b -> send("power", "", 0))
                    .bounds(x, y, 100, 18).build());
            addRenderableWidget(Button.builder(Component.literal("Menu da classe"), b -> ClientPacketDistributor.sendToServer(
                    TrupePayloads.ClassFeatureOpenRequestPayload.INSTANCE)).bounds(x + 104, y, 100, 18).build());
            y += 20;
        }
        addRenderableWidget(Button.builder(Component.literal("Ranking"), b -> {
            showRanking = true;
            send("ranking", "", 0);
        }).bounds(x, y, 100, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Fechar"), b -> onClose())
                .bounds(width / 2 - 50, height - 28, 100, 20).build());
    }

    private void send(String action, String stat, int amount) {
        ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload(action, stat, amount));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = width / 2 - 160;
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFFFF);
        String clazz = data.playerClass().isEmpty() ? "Sem classe" : RpgClientCache.className(data.playerClass());
        graphics.drawString(font, data.name() + " — " + clazz, x, 30, 0xFFFFD700);
        graphics.drawString(font, "Nível " + data.level() + "  XP " + data.xp() + "/" + data.xpToNext()
                + "  Mana " + data.mana() + "/" + data.maxMana(), x, 42, 0xFFFFFFFF);
        int y = 60;
        for (RpgCatalog.Stat stat : data.stats()) {
            graphics.drawString(font, stat.name() + ": " + stat.value() + "  (" + stat.description() + ")", x, y + 5, 0xFFDDDDDD);
            y += 20;
        }
        graphics.drawString(font, "Pontos disponíveis: " + data.statPoints(), x, y + 5, 0xFF80FF80);
        if (showRanking) {
            y += 24;
            graphics.drawString(font, "Ranking (sua posição: " + RpgRankingClientCache.selfPosition() + ")", x, y, 0xFFFFD700);
            for (RpgRankingClientCache.Entry e : RpgRankingClientCache.entries()) {
                y += 11;
                graphics.drawString(font, e.position() + ". " + e.name() + " — nível " + e.level(), x, y, 0xFFFFFFFF);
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
