package br.com.torsania.trupemod;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Server config (config/trupemod-server.toml): the site's address and token; empty leaves the site features off. */
public final class TrupeConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Site base URL, e.g. http://127.0.0.1:8085 (no trailing path). */
    public static final ModConfigSpec.ConfigValue<String> API_URL = BUILDER.define("apiUrl", "");
    public static final ModConfigSpec.ConfigValue<String> API_TOKEN = BUILDER.define("apiToken", "");

    public static final ModConfigSpec SPEC = BUILDER.build();
}
