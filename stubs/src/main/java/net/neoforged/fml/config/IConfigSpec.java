// Stand-in for the host (NeoForge): a config specification.
package net.neoforged.fml.config;

public interface IConfigSpec {
    /** Host: where the values are read from, set when the spec is registered. */
    void bindFile(String fileName);
}
