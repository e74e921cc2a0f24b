/*
 * Serves the class-feature and aura screens. Open requests read the player's profile and class
 * definition and build a JSON object from key/value pairs. That object is tagged with a "feature"
 * id and sent to the client. Save requests parse the client's JSON and check it against the class.
 * On success they write a feature into the profile, persist it with RpgService.saveProfile and
 * push the matching syncs, and every save ends with a result payload holding an ok flag and a
 * message. syncAura and syncDwarfStature send the current aura and stature state on their own.
 */
package br.com.torsania.trupemod.playerclass;

import static br.com.torsania.trupemod.api.SiteJson.obj;

import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.rpg.RpgProfile;
import br.com.torsania.trupemod.rpg.RpgService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server side of the class-feature screens: opens the class's screen, saves its settings into the RPG profile. */
public final class ClassFeatureService {
    /** Default palette of the aura customizer. */
    static final List<String> AURA_COLORS = List.of(
            "#FF6A00", "#7FD4FF", "#6A0DAD", "#3A3A5A", "#FFD700", "#00FF7F", "#FF3355", "#FFFFFF");
    /** Default: stature change of one click on the dwarf screen. */
    static final double STATURE_STEP = 0.05D;

    /** ClassFeatureOpenRequest: the class's screen ("none" for a player without class). */
    public static void openClassFeature(ServerPlayer player) {
        RpgProfile profile = RpgService.getProfile(player);
        ClassTreeRegistry.ClassDef def = ClassTreeRegistry.get(profile.playerClass());
        // A player without a class gets NONE: an empty object whose only key is feature "none".
        ClassFeatureKind kind = def == null ? ClassFeatureKind.NONE : def.feature();
        JsonObject json = switch (kind) {
            // The power manager receives the class's power list along with the power the key
            // currently uses.
            case POWER_MANAGER -> classJson(profile, def, "selected", ClassPowerHandler.selectedPower(profile),
                    "aura", def.aura());
            // The screen gets the clamped current stature, the allowed range and the step, so a
            // client slider can be built from this data alone.
            case DWARF_STATURE -> obj("scale", ClassEffectApplier.stature(profile), "min", ClassEffectApplier.MIN_STATURE,
                    "max", ClassEffectApplier.MAX_STATURE, "step", STATURE_STEP);
            case CLASS_PANEL -> classJson(profile, def, "description", def.description(), "aura", def.aura());
            default -> new JsonObject();
        };
        // Added after the switch so that every branch, including the empty default, tells the
        // client which screen to show.
        json.addProperty("feature", kind.id());
        PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenClassFeaturePayload(json.toString()));
    }

    /** AuraOpenRequest: the aura customizer, for any class that has an aura. */
    public static void openAura(ServerPlayer player) {
        RpgProfile profile = RpgService.getProfile(player);
        ClassTreeRegistry.ClassDef def = ClassTreeRegistry.get(profile.playerClass());
        // A blank aura means the class has none. This refusal is sent as an aura result, not an
        // open payload.
        if (def == null || def.aura().isBlank()) {
            PacketDistributor.sendToPlayer(player,
                    new TrupePayloads.AuraCustomizeResultPayload(false, "Sua classe nao possui aura."));
            return;
        }
        JsonObject json = auraJson(profile, def);
        json.addProperty("feature", ClassFeatureKind.AURA.id());
        PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenAuraCustomizerPayload(json.toString()));
    }

    /** ClassFeatureSave: power manager {"selected"} or dwarf stature {"scale"}. */
    public static void save(ServerPlayer player, TrupePayloads.ClassFeatureSavePayload payload) {
        RpgProfile profile = RpgService.getProfile(player);
        ClassTreeRegistry.ClassDef def = ClassTreeRegistry.get(profile.playerClass());
        String message;
        boolean ok = false;
        try {
            // A body that is not an object, a missing key (get returns null) or a value of the
            // wrong type throws here or below. The catch then reports "Dados invalidos."
            JsonObject body = JsonParser.parseString(payload.json()).getAsJsonObject();
            // The screen kind comes from the payload, not from the class. The stature branch
            // therefore also checks that the class really is the dwarf.
            ClassFeatureKind kind = ClassFeatureKind.fromId(payload.feature());
            if (def == null) {
                message = "Voce ainda nao tem uma classe.";
            } else if (kind == ClassFeatureKind.POWER_MANAGER) {
                String id = body.get("selected").getAsString();
                // A null result from lockedReason means the class has the power and the level
                // unlocks it. That also makes the registry lookup for the message below non-null.
                message = ClassPowerHandler.lockedReason(def, profile, id);
                if (message == null) {
                    profile.setFeature(RpgProfile.FEATURE_POWERS, obj("selected", id).toString());
                    RpgService.saveProfile(player, profile);
                    // Rewrites power_state and syncs the profile, so the HUD shows the new
                    // selection straight away.
                    ClassPowerHandler.publish(player, profile);
                    ok = true;
                    message = "Poder principal: " + ClassPowerRegistry.get(id).name() + ".";
                }
            } else if (kind == ClassFeatureKind.DWARF_STATURE && ClassEffectApplier.DWARF.equals(def.id())) {
                double scale = body.get("scale").getAsDouble();
                // The negated form also rejects NaN, because both comparisons are false for it.
                // The 1e-6 slack accepts values a stepped client slider lands slightly outside,
                // such as 1.0000000001.
                if (!(scale >= ClassEffectApplier.MIN_STATURE - 1e-6 && scale <= ClassEffectApplier.MAX_STATURE + 1e-6)) {
                    message = "Estatura fora do limite.";
                } else {
                    // Keeps two decimals: 0.8349 × 100 = 83.49 rounds to 83, so 0.83 is stored.
                    double rounded = Math.round(scale * 100) / 100.0D;
                    profile.setFeature(RpgProfile.FEATURE_DWARF_STATURE, obj("scale", rounded).toString());
                    RpgService.saveProfile(player, profile);
                    // Applied at once instead of waiting for the next 40-tick check in
                    // ClassEffectApplier. The client is then told the new scale.
                    ClassEffectApplier.applyStature(player, profile);
                    syncDwarfStature(player);
                    ok = true;
                    // Reads the stored value back through the clamp, so 0.83 is reported as "83%".
                    message = "Estatura salva: " + Math.round(ClassEffectApplier.stature(profile) * 100) + "%.";
                }
            } else {
                message = "Menu de classe indisponivel para seu personagem.";
            }
        } catch (RuntimeException error) {
            message = "Dados invalidos.";
        }
        PacketDistributor.sendToPlayer(player, new TrupePayloads.ClassFeatureResultPayload(ok, message));
    }

    /** AuraCustomizeSave: {"enabled", "color"}; turning it on sets the profile's powerAura. */
    public static void saveAura(ServerPlayer player, TrupePayloads.AuraCustomizeSavePayload payload) {
        RpgProfile profile = RpgService.getProfile(player);
        ClassTreeRegistry.ClassDef def = ClassTreeRegistry.get(profile.playerClass());
        String error = null;
        try {
            JsonObject body = JsonParser.parseString(payload.json()).getAsJsonObject();
            boolean enabled = body.get("enabled").getAsBoolean();
            String color = body.get("color").getAsString();
            if (def == null || def.aura().isBlank()) {
                error = "Sua classe nao possui aura.";
            } else if (!color.matches("#[0-9A-Fa-f]{6}")) {
                error = "Cor invalida: use #RRGGBB.";
            } else {
                String saved = obj("enabled", enabled, "color", color.toUpperCase()).toString();
                profile.setFeature(RpgProfile.FEATURE_AURA, saved);
                // Turning the aura off clears powerAura, which makes auraOn false.
                // ClassAuraOutlineHandler then removes the glow within a second.
                profile.setPowerAura(enabled ? def.aura() : "");
                RpgService.saveProfile(player, profile);
                // The profile goes first, so the client applies the customization to the new aura.
                RpgService.syncProfile(player);
                syncAura(player);
            }
        } catch (RuntimeException invalid) {
            error = "Dados invalidos.";
        }
        PacketDistributor.sendToPlayer(player, new TrupePayloads.AuraCustomizeResultPayload(error == null,
                error == null ? "Aura salva." : error));
    }

    public static void syncAura(ServerPlayer player) {
        RpgProfile profile = RpgService.getProfile(player);
        // "enabled" reflects whether the aura really is on for the class, not just the saved flag.
        JsonObject json = obj("enabled", ClassAuraOutlineHandler.auraOn(profile),
                "color", auraColor(profile, ClassTreeRegistry.get(profile.playerClass())));
        PacketDistributor.sendToPlayer(player, new TrupePayloads.AuraCustomizationSyncPayload(json.toString()));
    }

    /** Scale 1.0 for other classes. */
    public static void syncDwarfStature(ServerPlayer player) {
        RpgProfile profile = RpgService.getProfile(player);
        boolean dwarf = ClassEffectApplier.DWARF.equals(profile.playerClass());
        JsonObject json = obj("dwarf", dwarf, "scale", dwarf ? ClassEffectApplier.stature(profile) : 1.0D);
        PacketDistributor.sendToPlayer(player, new TrupePayloads.DwarfStatureSyncPayload(json.toString()));
    }

    private static String auraColor(RpgProfile profile, ClassTreeRegistry.ClassDef def) {
        String saved = profile.featureField(RpgProfile.FEATURE_AURA, "color");
        // Color priority: the saved color, then the class's default aura color, and white when the
        // player has no class.
        return saved != null ? saved : def == null ? "#FFFFFF" : def.auraColor();
    }

    private static JsonObject auraJson(RpgProfile profile, ClassTreeRegistry.ClassDef def) {
        JsonArray colors = new JsonArray();
        AURA_COLORS.forEach(colors::add);
        return obj("aura", def.aura(), "enabled", ClassAuraOutlineHandler.auraOn(profile),
                "color", auraColor(profile, def), "colors", colors);
    }

    /** The class's powers plus the given extra key/value pairs. */
    private static JsonObject classJson(RpgProfile profile, ClassTreeRegistry.ClassDef def, Object... extra) {
        JsonArray powers = new JsonArray();
        for (ClassTreeRegistry.Unlock unlock : def.unlocks()) {
            ClassPowerRegistry.Power p = ClassPowerRegistry.get(unlock.powerId());
            if (p != null) {
                // Ticks become whole seconds by integer division, which truncates, so 50 ticks
                // show as 2.
                powers.add(obj("id", p.id(), "name", p.name(), "manaCost", p.manaCost(),
                        "cooldownSeconds", p.cooldownTicks() / 20, "durationSeconds", p.durationTicks() / 20,
                        "unlockLevel", unlock.level(), "unlocked", profile.level() >= unlock.level()));
            }
        }
        // The extras are alternating key, value pairs. The fixed keys added after them would
        // replace a duplicate key.
        JsonObject json = obj(extra);
        json.addProperty("className", def.name());
        json.addProperty("level", profile.level());
        json.add("powers", powers);
        return json;
    }
}
