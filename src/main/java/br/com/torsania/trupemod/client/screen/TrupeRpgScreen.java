/*
 * Shows the player's RPG profile and lets them act on it by sending RpgAction payloads to the
 * server. Each button only sends a request; the reply comes back through updateProfile, which
 * swaps the data and rebuilds the widgets. init lays out buttons in a right-hand column and render
 * draws the matching text in a left-hand column. Both step 20 pixels per stat from y 60, so each
 * "+" button sits beside its stat line. The ranking block is drawn only after the Ranking button
 * sets showRanking, and it reads whatever RpgRankingClientCache holds at that frame.
 */
package br.com.torsania.trupemod.client.screen;

import br.com.torsania.trupemod.client.rpg.RpgClientCache;
import br.com.torsania.trupemod.client.rpg.RpgRankingClientCache;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.rpg.RpgCatalog;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The RPG app: profile, stat points, class choice, power use, the class menu and the ranking. */
public class TrupeRpgScreen extends ClassFeatureScreenBase {
    private RpgCatalog.Data data;
    private boolean showRanking;

    public TrupeRpgScreen(RpgCatalog.Data data, String status) {
        super("RPG");
        this.data = data;
        showStatus(status, true);
    }

    /**
     * Replaces the profile and rebuilds the buttons so they follow the new data, e.g. the class
     * choices give way to the power and class-menu buttons once a class is set.
     */
    public void updateProfile(RpgCatalog.Data data, String status, boolean ok) {
        this.data = data;
        showStatus(status, ok);
        rebuildWidgets();
    }

    @Override
    protected void init() {
        int x = width / 2 + 40;
        int y = 60;
        for (RpgCatalog.Stat stat : data.stats()) {
            // Each click asks to spend exactly one point on that stat id.
            button("+ " + stat.name(), x, y, 100, 18, b -> send("spend", stat.id(), 1));
            y += 20;
        }
        y += 6;
        // An empty class id means no class yet, so every class known to RpgClientCache gets a
        // button that sends its key. Otherwise the power and class-menu buttons take that place.
        if (data.playerClass().isEmpty()) {
            for (Map.Entry<String, String> c : RpgClientCache.classes().entrySet()) {
                button("Classe: " + c.getValue(), x, y, 160, 18, b -> send("class", c.getKey(), 0));
                y += 20;
            }
        } else {
            button("Usar poder", x, y, 100, 18, b -> send("power", "", 0));
            button("Menu da classe", x + 104, y, 100, 18,
                    b -> ClientPacketDistributor.sendToServer(TrupePayloads.ClassFeatureOpenRequestPayload.INSTANCE));
            y += 20;
        }
        button("Ranking", x, y, 100, 18, b -> {
            // The flag lives on this screen instance and rebuildWidgets does not reset it, so the
            // list keeps showing until the screen is replaced.
            showRanking = true;
            send("ranking", "", 0);
        });
        addCloseButton(width / 2 - 50);
    }

    private void send(String action, String stat, int amount) {
        ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload(action, stat, amount));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = width / 2 - 160;
        String clazz = data.playerClass().isEmpty() ? "Sem classe" : RpgClientCache.className(data.playerClass());
        graphics.drawString(font, data.name() + " — " + clazz, x, 30, 0xFFFFD700);
        graphics.drawString(font, "Nível " + data.level() + "  XP " + data.xp() + "/" + data.xpToNext()
                + "  Mana " + data.mana() + "/" + data.maxMana(), x, 42, 0xFFFFFFFF);
        // Starts at init's y and steps by the same 20, so each text row lines up with its "+"
        // button (drawn 5 pixels lower to sit inside the 18-pixel button).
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
    }
}
