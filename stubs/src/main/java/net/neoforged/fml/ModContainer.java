// Stand-in for the host (NeoForge): the loaded mod: id, event bus and its configs (config/<modid>-<type>.toml).
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId, IEventBus eventBus) { this.modId = modId; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) { spec.bindFile(modId + "-" + type.extension() + ".toml"); }
}
