// Stand-in for the host (Minecraft): the one client — player, level, screen, HUD, toasts and its task queue.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.*;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft implements Executor {
    /** Default GUI-scaled window size (854x480 at GUI scale 2). */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final Logger LOG = LoggerFactory.getLogger("cliente");
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    private final ToastManager toastManager = new ToastManager(font);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public ClientLevel level;
    public Screen screen;
    /** The entity under the crosshair (set by the host's "look at"). */
    public Entity crosshairPickEntity;
    /** The window's frame buffer: 854x480, the GUI size at GUI scale 2. */
    private final RenderTarget mainRenderTarget = new RenderTarget(GUI_WIDTH * 2, GUI_HEIGHT * 2);

    public static Minecraft getInstance() { return INSTANCE; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public ToastManager getToastManager() { return toastManager; }

    public void setScreen(Screen next) {
        if (screen != null) { screen.removed(); }
        screen = next;
        if (next != null) { next.init(this, GUI_WIDTH, GUI_HEIGHT); }
        System.out.println("[cliente tela] " + (next == null ? "(nenhuma)" : next.getTitle().getString()
                + " (" + next.getClass().getSimpleName() + ")"));
    }

    /** Queues a task for the client thread (run at the start of the next tick). */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** Host: one client tick — queued tasks, ClientTickEvent.Pre, HUD and screen ticks, ClientTickEvent.Post. */
    public void runTick() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            try {
                task.run();
            } catch (RuntimeException e) { LOG.error("Erro numa tarefa do cliente", e); }
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        gui.tick();
        if (screen != null) { screen.tick(); }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Host: a key press goes to the open screen, else to the key mappings bound to it (read on the tick). */
    public void pressKey(int keyCode) {
        if (screen != null) {
            screen.keyPressed(keyCode, 0, 0);
        } else { KeyMapping.click(keyCode); }
    }
}
