// Stand-in for the host (Minecraft): the enchantments on a stack, by enchantment id and level.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import net.minecraft.resources.Identifier;

public record ItemEnchantments(Map<Identifier, Integer> levels) {
    public boolean isEmpty() { return levels.isEmpty(); }
}
