package br.com.torsania.trupemod.enchant;

import net.neoforged.neoforge.common.ModConfigSpec;

/** COMMON config of the anvil: the highest XP cost a repair may reach. */
public final class TrupeAnvilConfig {
    /** Default cap in levels when the config file sets none; vanilla refuses from 40 up. */
    public static final int DEFAULT_MAX_COST = 100;

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue MAX_COST;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        MAX_COST = builder
                .comment("Custo maximo (em niveis) aceito pela bigorna; o vanilla recusa a partir de 40.")
                .defineInRange("maxAnvilCost", DEFAULT_MAX_COST, 1, 10000);
        SPEC = builder.build();
    }
}
