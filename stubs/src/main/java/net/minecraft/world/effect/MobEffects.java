// Stand-in for the host (Minecraft): the vanilla status effects.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class MobEffects {
    public static final Holder<MobEffect> SPEED = good("speed", 0x33EBFF);
    public static final Holder<MobEffect> SLOWNESS = bad("slowness", 0x8BAFE0);
    public static final Holder<MobEffect> HASTE = good("haste", 0xD9C043);
    public static final Holder<MobEffect> STRENGTH = good("strength", 0xFFC700);
    public static final Holder<MobEffect> REGENERATION = good("regeneration", 0xCD5CAB);
    public static final Holder<MobEffect> RESISTANCE = good("resistance", 0x9146F0);
    public static final Holder<MobEffect> FIRE_RESISTANCE = good("fire_resistance", 0xFF9900);
    public static final Holder<MobEffect> INVISIBILITY = good("invisibility", 0xF6F6F6);
    public static final Holder<MobEffect> BLINDNESS = bad("blindness", 0x1F1F23);
    public static final Holder<MobEffect> NIGHT_VISION = good("night_vision", 0xC2FF66);
    public static final Holder<MobEffect> WEAKNESS = bad("weakness", 0x484D48);
    public static final Holder<MobEffect> POISON = bad("poison", 0x87A363);
    public static final Holder<MobEffect> WITHER = bad("wither", 0x736156);
    public static final Holder<MobEffect> ABSORPTION = good("absorption", 0x2552A5);
    public static final Holder<MobEffect> GLOWING = register("glowing", MobEffectCategory.NEUTRAL, 0x94A061);
    public static final Holder<MobEffect> DARKNESS = bad("darkness", 0x292721);

    private MobEffects() {
    }

    private static Holder<MobEffect> good(String name, int color) {
        return register(name, MobEffectCategory.BENEFICIAL, color);
    }

    private static Holder<MobEffect> bad(String name, int color) {
        return register(name, MobEffectCategory.HARMFUL, color);
    }

    private static Holder<MobEffect> register(String name, MobEffectCategory category, int color) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, Identifier.withDefaultNamespace(name),
                new MobEffect(category, color));
    }
}
