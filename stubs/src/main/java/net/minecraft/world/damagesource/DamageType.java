// Stand-in for the host (Minecraft): a damage kind (message id and hunger cost).
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
