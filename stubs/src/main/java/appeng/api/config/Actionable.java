// Stand-in for the host (AE2).
package appeng.api.config;

public enum Actionable { MODULATE, SIMULATE }
