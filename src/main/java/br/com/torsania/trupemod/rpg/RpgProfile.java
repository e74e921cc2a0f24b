package br.com.torsania.trupemod.rpg;

import static br.com.torsania.trupemod.api.SiteJson.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** A player's RPG profile; the same JSON goes to the game database, the site and the client. */
public final class RpgProfile {
    /** Stat ids a point can be spent on, in screen order. */
    public static final List<String> STATS = List.of("forca", "vitalidade", "agilidade", "inteligencia");
    /** Keys of the saved class-feature settings (JSON objects kept as strings). */
    public static final String FEATURE_AURA = "aura";
    public static final String FEATURE_DWARF_STATURE = "dwarf_stature";
    public static final String FEATURE_POWERS = "powers";
    /** Default: mana of a profile with no intelligence, plus this much per intelligence point. */
    public static final int BASE_MANA = 100;
    public static final int MANA_PER_INTELLIGENCE = 5;

    private final UUID uuid;
    private String name;
    private String playerClass = "";
    private int level = 1;
    private long xp;
    private int statPoints;
    private final Map<String, Integer> stats = new LinkedHashMap<>();
    private int mana = BASE_MANA;
    private String powerAura = "";
    private final Map<String, String> features = new LinkedHashMap<>();

    public RpgProfile(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name == null ? "" : name;
        STATS.forEach(stat -> stats.put(stat, 0));
    }

    public UUID uuid() { return uuid; }
    public String name() { return name; }
    public void setName(String name) { this.name = name == null ? "" : name; }
    /** Class id, "" when the player has no class. */
    public String playerClass() { return playerClass; }
    public void setPlayerClass(String id) { this.playerClass = id == null ? "" : id; }
    public int level() { return level; }
    public void setLevel(int level) { this.level = Math.max(1, level); }
    /** XP gathered inside the current level. */
    public long xp() { return xp; }
    public void setXp(long xp) { this.xp = Math.max(0, xp); }
    public int statPoints() { return statPoints; }
    public void setStatPoints(int points) { this.statPoints = Math.max(0, points); }
    public int stat(String id) { return stats.getOrDefault(id, 0); }
    public void setStat(String id, int value) { if (STATS.contains(id)) stats.put(id, Math.max(0, value)); }
    public int mana() { return mana; }
    public void setMana(int mana) { this.mana = Math.max(0, Math.min(maxMana(), mana)); }
    public int maxMana() { return BASE_MANA + MANA_PER_INTELLIGENCE * stat("inteligencia"); }
    public String powerAura() { return powerAura; }
    public void setPowerAura(String aura) { this.powerAura = aura == null ? "" : aura; }
    /** "" when never saved. */
    public String feature(String key) { return features.getOrDefault(key, ""); }
    /** A field of a saved feature as text, or null when unset or malformed. */
    public String featureField(String key, String field) {
        try {
            return JsonParser.parseString(feature(key)).getAsJsonObject().get(field).getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }
    public void setFeature(String key, String json) {
        if (json == null || json.isBlank()) features.remove(key); else features.put(key, json);
    }

    public JsonObject toJson() {
        JsonObject statsJson = new JsonObject();
        stats.forEach(statsJson::addProperty);
        JsonObject featuresJson = new JsonObject();
        features.forEach((key, value) -> {
            try {
                featuresJson.add(key, JsonParser.parseString(value));
            } catch (RuntimeException malformed) {
                // Dropped rather than breaking the whole profile.
            }
        });
        return obj("uuid", uuid, "name", name, "class", playerClass, "level", level, "xp", xp,
                "xpToNext", RpgService.xpForNextLevel(level), "statPoints", statPoints, "stats", statsJson, "mana", mana,
                "maxMana", maxMana(), "powerAura", powerAura, "features", featuresJson);
    }

    /** Reads toJson's format; missing fields keep their defaults, a missing uuid throws. */
    public static RpgProfile fromJson(JsonObject json) {
        RpgProfile profile = new RpgProfile(UUID.fromString(json.get("uuid").getAsString()), str(json, "name"));
        profile.setPlayerClass(str(json, "class"));
        profile.setLevel(json.has("level") ? json.get("level").getAsInt() : 1);
        profile.setXp(json.has("xp") ? json.get("xp").getAsLong() : 0);
        profile.setStatPoints(json.has("statPoints") ? json.get("statPoints").getAsInt() : 0);
        if (json.has("stats") && json.get("stats").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("stats").entrySet()) {
                profile.setStat(e.getKey(), e.getValue().getAsInt());
            }
        }
        profile.setPowerAura(str(json, "powerAura"));
        if (json.has("features") && json.get("features").isJsonObject()) {
            json.getAsJsonObject("features").entrySet()
                    .forEach(e -> profile.setFeature(e.getKey(), e.getValue().toString()));
        }
        profile.setMana(json.has("mana") ? json.get("mana").getAsInt() : profile.maxMana());
        return profile;
    }

    static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
