// Stand-in for the host (Minecraft): a kind of item data component.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
