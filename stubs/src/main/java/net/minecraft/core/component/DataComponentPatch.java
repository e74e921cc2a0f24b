// Stand-in for the host (Minecraft): changes to default components (only the empty patch exists here).
package net.minecraft.core.component;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch();
}
