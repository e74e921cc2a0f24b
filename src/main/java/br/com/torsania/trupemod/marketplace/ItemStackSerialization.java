package br.com.torsania.trupemod.marketplace;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Stacks for the site: itemData is {"id","count","damage","name","customData" (SNBT)}; other components drop. */
public final class ItemStackSerialization {

    private ItemStackSerialization() {
    }

    public static String baseItemId(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "";
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null ? "" : id.toString();
    }

    public static ItemStack stackOf(String itemId, int amount) {
        Identifier id = itemId == null ? null : Identifier.tryParse(itemId.trim());
        if (id == null || amount < 1) {
            return ItemStack.EMPTY;
        }
        return BuiltInRegistries.ITEM.getOptional(id).map(item -> new ItemStack(item, amount)).orElse(ItemStack.EMPTY);
    }

    public static String toItemData(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "";
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", baseItemId(stack));
        json.addProperty("count", stack.getCount());
        if (stack.getDamageValue() > 0) {
            json.addProperty("damage", stack.getDamageValue());
        }
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        if (name != null) {
            json.addProperty("name", name.getString());
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null && !data.isEmpty()) {
            json.addProperty("customData", data.copyTag().toString());
        }
        return json.toString();
    }

    /** Blank or unreadable itemData (store purchases have none) falls back to itemId x amount. */
    public static ItemStack fromItemData(String itemData, String itemId, int amount) {
        if (itemData == null || itemData.isBlank()) {
            return stackOf(itemId, amount);
        }
        try {
            JsonObject json = JsonParser.parseString(itemData).getAsJsonObject();
            ItemStack stack = stackOf(json.get("id").getAsString(), json.get("count").getAsInt());
            if (stack.isEmpty()) {
                return stackOf(itemId, amount);
            }
            if (json.get("damage") instanceof JsonElement damage) {
                stack.setDamageValue(damage.getAsInt());
            }
            if (json.get("name") instanceof JsonElement name) {
                stack.set(DataComponents.CUSTOM_NAME, Component.literal(name.getAsString()));
            }
            if (json.get("customData") instanceof JsonElement data) {
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(TagParser.parseCompoundFully(data.getAsString())));
            }
            return stack;
        } catch (Exception e) {
            return stackOf(itemId, amount);
        }
    }
}
