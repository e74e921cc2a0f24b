package br.com.torsania.trupemod.client.phone;

import br.com.torsania.trupemod.TrupeMod;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The phone's settings from the site (theme, accent color, wallpaper) and the decoded wallpaper image. */
public final class PhoneSettingsClient {
    private static JsonObject settings = new JsonObject();
    private static String wallpaperUrl = "";
    private static BufferedImage wallpaper;

    private PhoneSettingsClient() {
    }

    /** A new wallpaper URL drops the old image until its bytes arrive. */
    public static void applyJson(String json) {
        try {
            settings = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            TrupeMod.LOGGER.warn("Configuracoes do celular invalidas: {}", json, e);
            return;
        }
        if (!setting("wallpaperUrl").equals(wallpaperUrl)) {
            wallpaper = null;
        }
    }

    public static void applyWallpaperBytes(String url, byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) {
                throw new IOException("formato de imagem desconhecido");
            }
            wallpaper = image;
            wallpaperUrl = url == null ? "" : url;
        } catch (IOException e) {
            TrupeMod.LOGGER.warn("Papel de parede invalido: {}", url, e);
        }
    }

    private static String setting(String key) {
        return settings.get(key) != null && settings.get(key).isJsonPrimitive() ? settings.get(key).getAsString() : "";
    }

    public static boolean lightTheme() {
        return setting("theme").equals("claro");
    }

    /** The "#rrggbb" accent as ARGB, white when unset. */
    public static int accentColor() {
        try {
            return 0xFF000000 | Integer.parseInt(setting("accentColor").replace("#", ""), 16);
        } catch (NumberFormatException e) {
            return 0xFFFFFFFF;
        }
    }

    public static boolean hasWallpaper() {
        return wallpaper != null;
    }

    /** The wallpaper's color at the middle column and height fraction fy (0 top, 1 bottom). */
    public static int wallpaperColor(float fy) {
        BufferedImage image = wallpaper;
        if (image == null) {
            return 0;
        }
        int y = Math.min(image.getHeight() - 1, (int) (fy * image.getHeight()));
        return 0xFF000000 | image.getRGB(image.getWidth() / 2, y);
    }
}
