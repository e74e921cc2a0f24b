// Stand-in for the host (Minecraft): a vanilla packet sent over a player's connection.
package net.minecraft.network.protocol;

public interface Packet<T> { }
