/*
 * Holds the local player's aura id, on/off flag and "#RRGGBB" colour, all set together by
 * applySaved. The flag can only be true while an aura id is set. A colour that doesn't match six
 * hex digits falls back to white, so argb() can parse the stored string directly: "#FF8800" gives
 * 0xFFFF8800.
 */
package br.com.torsania.trupemod.client.playerclass;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The local player's aura: which one, whether it is on and its color (from AuraCustomizationSync). */
public final class AuraCustomizationClientState {
    private static volatile String aura = "";
    private static volatile boolean enabled;
    private static volatile String color = "#FFFFFF";

    public static void applySaved(String json, String aura) {
        // A null or blank JSON counts as an empty object, so both keys fall back to their
        // defaults.
        JsonObject saved = json == null || json.isBlank() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        AuraCustomizationClientState.aura = aura == null ? "" : aura;
        enabled = !AuraCustomizationClientState.aura.isBlank() && saved.has("enabled") && saved.get("enabled").getAsBoolean();
        String saidColor = saved.has("color") ? saved.get("color").getAsString() : "";
        color = saidColor.matches("#[0-9A-Fa-f]{6}") ? saidColor : "#FFFFFF";
    }

    public static String aura() {
        return aura;
    }

    public static boolean enabled() {
        return enabled;
    }

    public static String color() {
        return color;
    }

    public static int argb() {
        return 0xFF000000 | Integer.parseInt(color.substring(1), 16);
    }
}
