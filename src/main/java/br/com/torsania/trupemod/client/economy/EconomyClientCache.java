package br.com.torsania.trupemod.client.economy;

import br.com.torsania.trupemod.TrupeMod;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The local player's coins and the server's sell prices (coins per item), from EconomySync. */
public final class EconomyClientCache {
    private static final Locale PT_BR = Locale.forLanguageTag("pt-BR");
    private static volatile double coins;
    private static volatile Map<String, Double> sellPrices = Map.of();

    private EconomyClientCache() {
    }

    public static void update(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            Map<String, Double> prices = new HashMap<>();
            if (root.get("sellPrices") instanceof JsonObject p) {
                p.entrySet().forEach(e -> prices.put(e.getKey(), e.getValue().getAsDouble()));
            }
            coins = root.has("coins") ? root.get("coins").getAsDouble() : 0;
            sellPrices = Map.copyOf(prices);
        } catch (RuntimeException e) {
            TrupeMod.LOGGER.warn("EconomySync invalido: {}", json, e);
        }
    }

    public static double coins() {
        return coins;
    }

    /** 0 when the item cannot be sold. */
    public static double sellPrice(String itemId) {
        return sellPrices.getOrDefault(itemId, 0.0);
    }

    /** Coins as players read them ("1.234,50"). */
    public static String format(double value) {
        return String.format(PT_BR, "%,.2f", value);
    }
}
