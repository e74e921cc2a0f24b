// Stand-in for the host (NeoForge): a yes/no/default answer.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE, DEFAULT, FALSE
}
