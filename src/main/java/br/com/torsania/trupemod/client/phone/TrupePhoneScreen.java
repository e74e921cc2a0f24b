package br.com.torsania.trupemod.client.phone;

import br.com.torsania.trupemod.client.screen.TrupeAppScreen;
import br.com.torsania.trupemod.client.screen.TrupeMailboxScreen;
import br.com.torsania.trupemod.client.screen.TrupeProfileScreen;
import br.com.torsania.trupemod.client.screen.TrupeShopScreen;
import br.com.torsania.trupemod.client.screen.TrupeWikiDetailScreen;
import br.com.torsania.trupemod.client.screen.TrupeWikiScreen;
import br.com.torsania.trupemod.client.screen.TrupeWikiTopicScreen;
import br.com.torsania.trupemod.mailbox.MailboxCatalog;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.profile.ProfileCatalog;
import br.com.torsania.trupemod.shop.ShopCatalog;
import br.com.torsania.trupemod.wiki.WikiCatalog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The phone: app buttons (PhoneAppRequest) on the wallpaper; the apps' screens open in its frame. */
public class TrupePhoneScreen extends Screen {
    /**
     * Outer frame size; the inner screen is the frame minus BEZEL on each side, TOP above and
     * BOTTOM below: 208 by 202.
     */
    private static final int W = 220;
    private static final int H = 236;
    private static final int BEZEL = 6;
    private static final int TOP = 14;
    private static final int BOTTOM = 20;
    /** Default number of bands the wallpaper is drawn in. */
    private static final int WALLPAPER_BANDS = 8;
    /**
     * Each pair is the id sent in PhoneAppRequestPayload and the button label.
     */
    private static final String[][] APPS = {{"shop", "Loja"}, {"mailbox", "Mochila"}, {"profile", "Perfil"},
            {"wiki", "Wiki"}, {"market", "Mercado"}, {"rpg", "RPG"}, {"evolution", "Evolução"}};
    /**
     * null means the home screen is showing.
     */
    private TrupeAppScreen app;
    /**
     * Kept so the detail and topic screens can be built with the catalog and detail that led to
     * them.
     */
    private WikiCatalog.CatalogData wikiCatalog = WikiCatalog.CatalogData.empty();
    private WikiCatalog.DetailData wikiDetail = WikiCatalog.DetailData.empty();
    private String status = "";
    private boolean statusOk = true;
    /**
     * init runs again on every rebuildWidgets and resize; this flag keeps the settings request to
     * one per phone.
     */
    private boolean settingsRequested;

    public TrupePhoneScreen() {
        super(Component.literal("Celular"));
    }

    public void showShop(ShopCatalog.Data catalog) {
        setApp(new TrupeShopScreen(catalog, null));
    }

    /** A null catalog keeps the one shown. */
    public void updateShop(ShopCatalog.Data catalog, String message, boolean ok) {
        // The status line is updated even when no shop is open or the catalog is null.
        if (app instanceof TrupeShopScreen shop && catalog != null) {
            shop.updateCatalog(catalog, message);
        }
        showStatus(message, ok);
    }

    public void showMailbox(MailboxCatalog.Data mailbox) {
        setApp(new TrupeMailboxScreen(mailbox, null));
    }

    public void updateMailbox(MailboxCatalog.Data mailbox, String message, boolean ok) {
        // An open mailbox takes the message itself; otherwise it only reaches the status line.
        if (app instanceof TrupeMailboxScreen screen) {
            screen.updateMailbox(mailbox, message, ok);
        } else {
            showStatus(message, ok);
        }
    }

    public void showProfile(ProfileCatalog.Data hub) {
        setApp(new TrupeProfileScreen(hub, null));
    }

    public void updateProfile(ProfileCatalog.Data hub, String message, boolean ok) {
        if (app instanceof TrupeProfileScreen profile && hub != null) {
            profile.updateHub(hub, message);
        }
        showStatus(message, ok);
    }

    public void updateChat(ProfileCatalog.Chat chat, ProfileCatalog.Data hub, String message, boolean ok) {
        if (app instanceof TrupeProfileScreen profile) {
            profile.updateChat(chat, hub, message);
        }
        showStatus(message, ok);
    }

    public void showWiki(WikiCatalog.CatalogData catalog) {
        wikiCatalog = catalog;
        setApp(new TrupeWikiScreen(catalog, null));
    }

    public void showWikiDetail(WikiCatalog.DetailData detail) {
        // Stored so a later showWikiTopic can pass this detail along.
        wikiDetail = detail;
        setApp(new TrupeWikiDetailScreen(wikiCatalog, detail, null));
    }

    public void showWikiTopic(WikiCatalog.TopicData topic) {
        setApp(new TrupeWikiTopicScreen(wikiCatalog, wikiDetail, topic, null));
    }

    /** On the open app's status line, else on the home screen's. */
    public void showStatus(String message, boolean ok) {
        if (app != null) {
            app.showStatus(message, ok);
        } else {
            status = message == null ? "" : message;
            statusOk = ok;
        }
    }

    /** null goes back to the home screen. */
    private void setApp(TrupeAppScreen next) {
        app = next;
        // The home status is cleared on every switch, so an old message doesn't reappear when
        // going home.
        status = "";
        rebuildWidgets();
    }

    @Override
    protected void init() {
        if (!settingsRequested) {
            settingsRequested = true;
            ClientPacketDistributor.sendToServer(TrupePayloads.PhoneSettingsRequestPayload.INSTANCE);
        }
        int x = (width - W) / 2;
        int y = (height - H) / 2;
        // One button in the bottom bezel: "Desligar" closes the phone on the home screen, and
        // "Início" returns home from an app.
        addRenderableWidget(Button.builder(Component.literal(app == null ? "Desligar" : "Início"),
                b -> setAppOrClose()).bounds(width / 2 - 30, y + H - BOTTOM + 3, 60, 14).build());
        if (app != null) {
            // The app gets the inner rectangle and setApp. The return skips the home grid, so app
            // buttons never sit under an open app.
            app.embed(minecraft, x + BEZEL, y + TOP, W - 2 * BEZEL, H - TOP - BOTTOM, this::setApp);
            return;
        }
        for (int i = 0; i < APPS.length; i++) {
            // Copied into a local so each button's lambda sends its own id.
            String appId = APPS[i][0];
            // Two columns 102 apart, rows 24 apart: i = 3 goes to column 1, row 1. The seven apps
            // fill four rows, the last alone on the left.
            addRenderableWidget(Button.builder(Component.literal(APPS[i][1]),
                    b -> ClientPacketDistributor.sendToServer(new TrupePayloads.PhoneAppRequestPayload(appId)))
                    .bounds(x + BEZEL + 4 + (i % 2) * 102, y + TOP + 20 + (i / 2) * 24, 98, 20).build());
        }
    }

    private void setAppOrClose() {
        if (app == null) {
            onClose();
        } else {
            setApp(null);
        }
    }

    @Override
    public void tick() {
        if (app != null) {
            app.tick();
        }
    }

    @Override
    public List<? extends GuiEventListener> children() {
        // Adds the app's listeners to the phone's own, so vanilla focus and input dispatch reach
        // both.
        List<GuiEventListener> all = new ArrayList<>(super.children());
        if (app != null) {
            all.addAll(app.children());
        }
        return all;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // app.mouseClicked runs only when nothing in children() took the click.
        return super.mouseClicked(mouseX, mouseY, button) || app != null && app.mouseClicked(mouseX, mouseY, button);
    }

    /** Escape inside an app is the app's back. */
    @Override
    public void onClose() {
        // Escape and the phone's own close path both come here; only with no app open does the
        // phone itself close.
        if (app != null) {
            app.onClose();
        } else {
            super.onClose();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = (width - W) / 2;
        int y = (height - H) / 2;
        int sx = x + BEZEL;
        int sy = y + TOP;
        int sw = W - 2 * BEZEL;
        int sh = H - TOP - BOTTOM;
        boolean light = PhoneSettingsClient.lightTheme();
        graphics.fill(x, y, x + W, y + H, light ? 0xFFD0D0D0 : 0xFF1C1C1C);
        // With a wallpaper the screen is painted as 8 horizontal strips, each filled with the
        // wallpaper colour sampled at the strip's centre. Strip 0 samples fy = 0.5 / 8 = 0.0625.
        int bands = PhoneSettingsClient.hasWallpaper() ? WALLPAPER_BANDS : 1;
        for (int i = 0; i < bands; i++) {
            int color = bands == 1 ? (light ? 0xFFF0F0F0 : 0xFF101018) : PhoneSettingsClient.wallpaperColor((i + 0.5f) / bands);
            // Edges come from i * sh / bands in integer math: with sh 202 they fall at 0, 25, 50,
            // 75..., so strips meet with no gap.
            graphics.fill(sx, sy + i * sh / bands, sx + sw, sy + (i + 1) * sh / bands, color);
        }
        graphics.drawCenteredString(font, "Trupe", x + W / 2, y + 3, PhoneSettingsClient.accentColor());
        super.render(graphics, mouseX, mouseY, partialTick);
        if (app != null) {
            // Widgets are drawn first; a translucent black layer then dims the wallpaper under the
            // app.
            graphics.fill(sx, sy, sx + sw, sy + sh, 0xA0000000);
            app.render(graphics, mouseX, mouseY, partialTick);
        } else if (!status.isEmpty()) {
            // The status is cut to the inner width minus 8 px.
            graphics.drawCenteredString(font, font.plainSubstrByWidth(status, sw - 8), x + W / 2, sy + sh - 14,
                    statusOk ? 0xFF80FF80 : 0xFFFF6060);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the phone is open.
        return false;
    }
}
