/*
 * Base for the list-style apps: a subclass fills rows(), init() pages them, right-aligns each
 * row's action buttons and records where each row's text goes in placed, and render() draws that
 * text with the title, a page counter and a status of up to two lines. Coordinates are offset by
 * left and top, which embed() sets for a frame inside another screen and which stay 0 for a
 * standalone screen. Any change to the rows needs rebuildWidgets() so init() runs again, while
 * showStatus() shows on the next frame without one.
 */
package br.com.torsania.trupemod.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The site-backed apps: paged rows (text and buttons), a status line and back; alone or in the phone (embed). */
public abstract class TrupeAppScreen extends Screen {
    protected static final int WHITE = 0xFFFFFFFF;
    protected static final int GOLD = 0xFFFFD700;
    protected static final int GREY = 0xFFAAAAAA;
    private static final int GREEN = 0xFF80FF80;
    private static final int RED = 0xFFFF6060;
    private static final int ROW = 20;
    private static final int HEAD = 20;
    /**
     * Space under the rows for the two status lines (at height - 42 and - 33) and the bottom
     * buttons (at height - 24).
     */
    private static final int FOOT = 44;
    /**
     * Frame origin; both stay 0 unless embed() sets them, so a standalone screen starts at the
     * window corner.
     */
    protected int left;
    protected int top;
    /**
     * Set only by embed(); null makes open() swap the game's screen directly.
     */
    private Consumer<TrupeAppScreen> host;
    private String status;
    private boolean statusOk = true;
    private int page;
    private int pages = 1;
    private final List<Placed> placed = new ArrayList<>();

    protected record Action(String label, Runnable run) {}

    protected record Row(String text, int color, List<Action> actions) {}

    private record Placed(Row row, int y, int maxWidth) {}

    protected TrupeAppScreen(String title, String status) {
        super(Component.literal(title));
        this.status = status == null ? "" : status;
    }

    /** Lays the app out in a frame of another screen; open/back then go through host (null = leave the app). */
    public void embed(Minecraft minecraft, int x, int y, int w, int h, Consumer<TrupeAppScreen> host) {
        this.left = x;
        this.top = y;
        this.host = host;
        // Here width and height become the frame size, so paging fits the frame; left and top must
        // be set first because init() reads them.
        init(minecraft, w, h);
    }

    public void showStatus(String message, boolean ok) {
        status = message == null ? "" : message;
        statusOk = ok;
    }

    /**
     * Appends every row of every page; init() calls it on each rebuild, so it must read the
     * current state.
     */
    protected abstract void rows(List<Row> out);

    protected int reserved() {
        return 0;
    }

    /**
     * Top of the strip kept by reserved(); with top 0, height 240 and 22 reserved it is 174.
     */
    protected int fieldsTop() {
        return top + height - FOOT - reserved();
    }

    /** Shows another view of the app in the same place; null leaves the app. */
    protected void open(TrupeAppScreen next) {
        if (host != null) {
            host.accept(next);
        } else {
            minecraft.setScreen(next);
        }
    }

    /** The page shown after the next rebuild (Integer.MAX_VALUE = the last). */
    protected void page(int page) {
        // Only stored; the caller must rebuild for it to take effect.
        this.page = page;
    }

    @Override
    public void onClose() {
        open(null);
    }

    protected static void send(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }

    protected static Row text(String text, int color) {
        return new Row(text, color, List.of());
    }

    protected static Row row(String text, Action... actions) {
        return new Row(text, WHITE, List.of(actions));
    }

    protected static Action act(String label, Runnable run) {
        return new Action(label, run);
    }

    protected void wrap(List<Row> out, String text, int color) {
        for (String paragraph : text.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.trim().split("\\s+")) {
                // A line breaks before a word that would pass width - 12, but an empty line always
                // takes the word, so an over-long word gets its own row.
                if (line.length() > 0 && font.width(line + " " + word) > width - 12) {
                    out.add(text(line.toString(), color));
                    line.setLength(0);
                }
                line.append(line.length() > 0 ? " " : "").append(word);
            }
            if (line.length() > 0) {
                out.add(text(line.toString(), color));
            }
        }
    }

    @Override
    protected void init() {
        List<Row> all = new ArrayList<>();
        rows(all);
        // Example: height 240 with nothing reserved gives (240 - 20 - 44) / 20 = 8 rows per page,
        // never fewer than 1.
        int perPage = Math.max(1, (height - HEAD - FOOT - reserved()) / ROW);
        // Ceiling division: 17 rows at 8 per page make 3 pages; no rows still make 1.
        pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        // Clamping catches turn() past either end and Integer.MAX_VALUE from page().
        page = Math.max(0, Math.min(page, pages - 1));
        placed.clear();
        int y = top + HEAD;
        for (Row row : all.subList(page * perPage, Math.min(all.size(), (page + 1) * perPage))) {
            // Buttons go from the right edge leftwards, last action first, so they read in list
            // order.
            int x = left + width - 4;
            for (int i = row.actions().size() - 1; i >= 0; i--) {
                Action action = row.actions().get(i);
                int w = font.width(action.label()) + 10;
                x -= w;
                addRenderableWidget(Button.builder(Component.literal(action.label()), b -> action.run().run())
                        .bounds(x, y, w, 18).build());
                x -= 2;
            }
            // Text is clipped 6 pixels short of the leftmost button; y + 5 centers it on the
            // 18-pixel buttons. Example: width 200 and one 50-wide button leave x = 144, so 138
            // pixels of text.
            placed.add(new Placed(row, y + 5, x - left - 6));
            y += ROW;
        }
        int by = top + height - 24;
        if (pages > 1) {
            addRenderableWidget(Button.builder(Component.literal("<"), b -> turn(-1)).bounds(left + 4, by, 20, 20).build());
            addRenderableWidget(Button.builder(Component.literal(">"), b -> turn(1)).bounds(left + 26, by, 20, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Voltar"), b -> onClose())
                .bounds(left + width - 64, by, 60, 20).build());
    }

    private void turn(int delta) {
        // Not bounded here; init() clamps it during the rebuild.
        page += delta;
        rebuildWidgets();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, left + width / 2, top + 6, WHITE);
        for (Placed p : placed) {
            if (!p.row().text().isEmpty()) {
                graphics.drawString(font, font.plainSubstrByWidth(p.row().text(), p.maxWidth()), left + 6, p.y(), p.row().color());
            }
        }
        if (pages > 1) {
            graphics.drawString(font, (page + 1) + "/" + pages, left + 50, top + height - 18, GREY);
        }
        // The first status line is the widest prefix that fits, cut back to its last space when
        // text remains so no word is split.
        String first = font.plainSubstrByWidth(status, width - 8);
        if (first.length() < status.length() && first.lastIndexOf(' ') > 0) {
            first = first.substring(0, first.lastIndexOf(' '));
        }
        if (!first.isEmpty()) {
            graphics.drawCenteredString(font, first, left + width / 2, top + height - 42, statusOk ? GREEN : RED);
        }
        if (first.length() < status.length()) {
            // The rest goes on one more clipped line; anything after it is not drawn.
            graphics.drawCenteredString(font, font.plainSubstrByWidth(status.substring(first.length()).trim(), width - 8),
                    left + width / 2, top + height - 33, statusOk ? GREEN : RED);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
