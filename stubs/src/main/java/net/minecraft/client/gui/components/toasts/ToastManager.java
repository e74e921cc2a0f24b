// Stand-in for the host (Minecraft): shows toasts by drawing them into a record and printing the text.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class ToastManager {
    private final Font font;
    private final List<String> shown = new ArrayList<>();

    public ToastManager(Font font) { this.font = font; }

    public void addToast(Toast toast) {
        GuiGraphics graphics = new GuiGraphics(toast.width(), toast.height());
        toast.render(graphics, font, 0L);
        String text = graphics.drawn().stream().filter(d -> d.kind().equals("texto") || d.kind().equals("item"))
                .map(d -> d.text().replace("\"", "")).collect(Collectors.joining(" | "));
        shown.add(text);
        System.out.println("[cliente toast] " + text);
    }

    /** Host: the text of every toast shown so far. */
    public List<String> shown() { return shown; }
}
