// Stand-in for the host (Minecraft): what hovering a chat component shows.
package net.minecraft.network.chat;

public sealed interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
