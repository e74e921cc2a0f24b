/*
 * Parses the saved stature JSON into a dwarf flag and a scale. The scale is read only when the
 * flag is set, otherwise it is 1.0: {"dwarf":false,"scale":0.8} still gives 1.0.
 */
package br.com.torsania.trupemod.client.playerclass;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The local player's saved dwarf stature (from DwarfStatureSync); 1.0 for other classes. */
public final class DwarfStatureClientState {
    private static volatile boolean dwarf;
    private static volatile double scale = 1.0D;

    public static void applySaved(String json) {
        JsonObject saved = JsonParser.parseString(json).getAsJsonObject();
        dwarf = saved.has("dwarf") && saved.get("dwarf").getAsBoolean();
        scale = dwarf && saved.has("scale") ? saved.get("scale").getAsDouble() : 1.0D;
    }

    public static boolean dwarf() {
        return dwarf;
    }

    public static double scale() {
        return scale;
    }
}
