// Stand-in for the host (Minecraft): a named key binding; the host presses it and mod code consumes the clicks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();
    private final String name;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public int keyCode() { return keyCode; }

    /** True once per press not yet consumed. */
    public boolean consumeClick() {
        if (clickCount == 0) { return false; }
        clickCount--;
        return true;
    }

    /** Host: counts a press on every registered mapping bound to this key. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : REGISTERED) { if (mapping.keyCode == keyCode) { mapping.clickCount++; } }
    }

    /** Registered through RegisterKeyMappingsEvent, in order. */
    public static List<KeyMapping> all() { return REGISTERED; }
}
