/*
 * Converts item stacks to and from the forms the site stores: a registry id string, an id plus a
 * count, and a JSON encoding of the whole stack through ItemStack.CODEC using the server's
 * registry access. fromItemData prefers the full JSON and falls back to stackOf(itemId, amount)
 * when the JSON is blank, fails to parse or decodes to an empty stack.
 */
package br.com.torsania.trupemod.marketplace;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Stacks for the site: itemData is the whole stack (every component) in the host's ItemStack.CODEC, as JSON. */
public final class ItemStackSerialization {

    private ItemStackSerialization() {
    }

    public static String baseItemId(ItemStack stack) {
        // A null or empty stack gives an empty string rather than an item id.
        if (stack == null || stack.isEmpty()) {
            return "";
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null ? "" : id.toString();
    }

    public static ItemStack stackOf(String itemId, int amount) {
        // The id is trimmed; a malformed id, a count below 1 or an id missing from the item
        // registry gives EMPTY. Example: " minecraft:stone " with 3 gives a stack of 3 stone, and
        // the count is not checked against the stack limit.
        Identifier id = itemId == null ? null : Identifier.tryParse(itemId.trim());
        if (id == null || amount < 1) {
            return ItemStack.EMPTY;
        }
        return BuiltInRegistries.ITEM.getOptional(id).map(item -> new ItemStack(item, amount)).orElse(ItemStack.EMPTY);
    }

    public static String toItemData(ItemStack stack, RegistryAccess registries) {
        if (stack == null || stack.isEmpty()) {
            return "";
        }
        // The registry-aware context lets registry-bound components encode; getOrThrow throws if
        // encoding fails, and nothing here catches it.
        return ItemStack.CODEC.encodeStart(registries.createSerializationContext(JsonOps.INSTANCE), stack).getOrThrow().toString();
    }

    /** Blank or unreadable itemData (store purchases have none) falls back to itemId x amount. */
    public static ItemStack fromItemData(String itemData, String itemId, int amount, RegistryAccess registries) {
        if (itemData == null || itemData.isBlank()) {
            return stackOf(itemId, amount);
        }
        // Any exception from JSON parsing or decoding is caught and turned into the fallback.
        try {
            ItemStack stack = ItemStack.CODEC.parse(registries.createSerializationContext(JsonOps.INSTANCE),
                    JsonParser.parseString(itemData)).getOrThrow();
            return stack.isEmpty() ? stackOf(itemId, amount) : stack;
        } catch (Exception e) {
            return stackOf(itemId, amount);
        }
    }
}
