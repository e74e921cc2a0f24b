package br.com.torsania.trupemod.playerclass;

import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.rpg.RpgProfile;
import br.com.torsania.trupemod.rpg.RpgService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of the class-feature screens: opens the screen of the player's class, saves its
 * settings into the RPG profile and sends the result and the syncs. Entry points run on the server
 * thread.
 */
public final class ClassFeatureService {
    /** Default palette of the aura customizer. */
    static final List<String> AURA_COLORS = List.of(
            "#FF6A00", "#7FD4FF", "#6A0DAD", "#3A3A5A", "#FFD700", "#00FF7F", "#FF3355", "#FFFFFF");
    /** Default: stature change of one click on the dwarf screen. */
    static final double STATURE_STEP = 0.05D;

    private ClassFeatureService() {
    }

    /** ClassFeatureOpenRequest: the class's screen ("none" for a player without class). */
    public static void openClassFeature(ServerPlayer player) {
        RpgProfile profile = RpgService.getProfile(player);
        ClassTreeRegistry.ClassDef def = ClassTreeRegistry.get(profile.playerClass());
        ClassFeatureKind kind = def == null ? ClassFeatureKind.NONE : def.feature();
        JsonObject json = switch (kind) {
            case POWER_MANAGER -> powerManagerJson(profile, def);
            case AURA -> auraJson(profile, def);
            case DWARF_STATURE -> statureJson(profile);
            case CLASS_PANEL -> panelJson(profile, def);
            case NONE -> new JsonObject();
        };
        json.addProperty("feature", kind.id());
        PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenClassFeaturePayload(json.toString()));
    }

    /** AuraOpenRequest: the aura customizer, for any class that has an aura. */
    public static void openAura(ServerPlayer player) {
        RpgProfile profile = RpgService.getProfile(player);
        ClassTreeRegistry.ClassDef def = ClassTreeRegistry.get(profile.playerClass());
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
            JsonObject body = JsonParser.parseString(payload.json()).getAsJsonObject();
            ClassFeatureKind kind = ClassFeatureKind.fromId(payload.feature());
            if (def == null) {
                message = "Voce ainda nao tem uma classe.";
            } else if (kind == ClassFeatureKind.POWER_MANAGER) {
                String id = body.get("selected").getAsString();
                int unlock = ClassTreeRegistry.unlockLevel(def.id(), id);
                ClassPowerRegistry.Power power = ClassPowerRegistry.get(id);
                if (power == null || unlock < 0) {
                    message = "Sua classe nao possui esse poder.";
                } else if (profile.level() < unlock) {
                    message = power.name() + " libera no nivel " + unlock + ".";
                } else {
                    JsonObject saved = new JsonObject();
                    saved.addProperty("selected", id);
                    profile.setFeature(RpgProfile.FEATURE_POWERS, saved.toString());
                    RpgService.saveProfile(player, profile);
                    ClassPowerHandler.publish(player, profile);
                    ok = true;
                    message = "Poder principal: " + power.name() + ".";
                }
            } else if (kind == ClassFeatureKind.DWARF_STATURE && ClassEffectApplier.DWARF.equals(def.id())) {
                double scale = body.get("scale").getAsDouble();
                if (!(scale >= ClassEffectApplier.MIN_STATURE - 1e-6 && scale <= ClassEffectApplier.MAX_STATURE + 1e-6)) {
                    message = "Estatura fora do limite.";
                } else {
                    JsonObject saved = new JsonObject();
                    saved.addProperty("scale", Math.round(scale * 100) / 100.0D);
                    profile.setFeature(RpgProfile.FEATURE_DWARF_STATURE, saved.toString());
                    RpgService.saveProfile(player, profile);
                    ClassEffectApplier.applyStature(player, profile);
                    syncDwarfStature(player);
                    ok = true;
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
                JsonObject saved = new JsonObject();
                saved.addProperty("enabled", enabled);
                saved.addProperty("color", color.toUpperCase());
                profile.setFeature(RpgProfile.FEATURE_AURA, saved.toString());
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

    /** AuraCustomizationSync with the saved settings (defaults filled in). */
    public static void syncAura(ServerPlayer player) {
        RpgProfile profile = RpgService.getProfile(player);
        JsonObject json = new JsonObject();
        json.addProperty("enabled", ClassAuraOutlineHandler.auraOn(profile));
        json.addProperty("color", auraColor(profile, ClassTreeRegistry.get(profile.playerClass())));
        PacketDistributor.sendToPlayer(player, new TrupePayloads.AuraCustomizationSyncPayload(json.toString()));
    }

    /** DwarfStatureSync: {"dwarf", "scale"} (scale 1.0 for other classes). */
    public static void syncDwarfStature(ServerPlayer player) {
        RpgProfile profile = RpgService.getProfile(player);
        boolean dwarf = ClassEffectApplier.DWARF.equals(profile.playerClass());
        JsonObject json = new JsonObject();
        json.addProperty("dwarf", dwarf);
        json.addProperty("scale", dwarf ? ClassEffectApplier.stature(profile) : 1.0D);
        PacketDistributor.sendToPlayer(player, new TrupePayloads.DwarfStatureSyncPayload(json.toString()));
    }

    private static String auraColor(RpgProfile profile, ClassTreeRegistry.ClassDef def) {
        try {
            String json = profile.feature(RpgProfile.FEATURE_AURA);
            if (!json.isBlank()) {
                return JsonParser.parseString(json).getAsJsonObject().get("color").getAsString();
            }
        } catch (RuntimeException ignored) {
            // A malformed setting falls back to the class's color.
        }
        return def == null ? "#FFFFFF" : def.auraColor();
    }

    private static JsonObject auraJson(RpgProfile profile, ClassTreeRegistry.ClassDef def) {
        JsonObject json = new JsonObject();
        json.addProperty("aura", def.aura());
        json.addProperty("enabled", ClassAuraOutlineHandler.auraOn(profile));
        json.addProperty("color", auraColor(profile, def));
        JsonArray colors = new JsonArray();
        AURA_COLORS.forEach(colors::add);
        json.add("colors", colors);
        return json;
    }

    private static JsonObject statureJson(RpgProfile profile) {
        JsonObject json = new JsonObject();
        json.addProperty("scale", ClassEffectApplier.stature(profile));
        json.addProperty("min", ClassEffectApplier.MIN_STATURE);
        json.addProperty("max", ClassEffectApplier.MAX_STATURE);
        json.addProperty("step", STATURE_STEP);
        return json;
    }

    private static JsonObject powerManagerJson(RpgProfile profile, ClassTreeRegistry.ClassDef def) {
        JsonObject json = classJson(profile, def);
        json.addProperty("selected", ClassPowerHandler.selectedPower(profile));
        return json;
    }

    private static JsonObject panelJson(RpgProfile profile, ClassTreeRegistry.ClassDef def) {
        JsonObject json = classJson(profile, def);
        json.addProperty("description", def.description());
        json.addProperty("aura", def.aura());
        return json;
    }

    private static JsonObject classJson(RpgProfile profile, ClassTreeRegistry.ClassDef def) {
        JsonObject json = new JsonObject();
        json.addProperty("className", def.name());
        json.addProperty("level", profile.level());
        JsonArray powers = new JsonArray();
        for (ClassTreeRegistry.Unlock unlock : def.unlocks()) {
            ClassPowerRegistry.Power power = ClassPowerRegistry.get(unlock.powerId());
            if (power == null) {
                continue;
            }
            JsonObject p = new JsonObject();
            p.addProperty("id", power.id());
            p.addProperty("name", power.name());
            p.addProperty("manaCost", power.manaCost());
            p.addProperty("cooldown", power.cooldownTicks() / 20);
            p.addProperty("duration", power.durationTicks() / 20);
            p.addProperty("unlockLevel", unlock.level());
            p.addProperty("unlocked", profile.level() >= unlock.level());
            powers.add(p);
        }
        json.add("powers", powers);
        return json;
    }
}
