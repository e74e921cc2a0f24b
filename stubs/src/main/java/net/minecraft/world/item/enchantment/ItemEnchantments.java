// Stand-in for the host (Minecraft): the enchantments on a stack, by enchantment id and level.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;

public record ItemEnchantments(Map<Identifier, Integer> levels) {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    public ItemEnchantments {
        levels = Map.copyOf(levels);
    }

    public int getLevel(Identifier enchantment) { return levels.getOrDefault(enchantment, 0); }
    public Set<Identifier> keySet() { return levels.keySet(); }

    public int size() { return levels.size(); }
    public boolean isEmpty() { return levels.isEmpty(); }
}
