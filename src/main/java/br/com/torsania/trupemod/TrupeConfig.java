package br.com.torsania.trupemod;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server config (config/trupemod-server.toml): the community site's address and bearer token.
 * Both default to empty, which leaves the site features off.
 */
public final class TrupeConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Site base URL, e.g. http://127.0.0.1:8085 (no trailing path). */
    public static final ModConfigSpec.ConfigValue<String> API_URL = BUILDER.define("apiUrl", "");
    /** Bearer token the site expects from this server. */
    public static final ModConfigSpec.ConfigValue<String> API_TOKEN = BUILDER.define("apiToken", "");

    public static final ModConfigSpec SPEC = BUILDER.build();

    private TrupeConfig() {
    }
}
