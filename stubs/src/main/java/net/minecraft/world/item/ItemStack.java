// Stand-in for the host (Minecraft): an item, a count and the stack's own components.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** The components the codec writes, a key each (a key missing or unreadable leaves it off); the others are the item's defaults. */
    private static final Map<DataComponentType<?>, MapCodec<?>> SAVED = Map.of(DataComponents.DAMAGE, Codec.INT.fieldOf("damage"),
            DataComponents.REPAIR_COST, Codec.INT.fieldOf("repair_cost"),
            DataComponents.CUSTOM_NAME, Codec.STRING.xmap(Component::literal, Component::getString).fieldOf("custom_name"),
            DataComponents.ENCHANTMENTS, Codec.unboundedMap(Identifier.CODEC, Codec.INT).xmap(ItemEnchantments::new, ItemEnchantments::levels).fieldOf("enchantments"),
            DataComponents.CUSTOM_DATA, CompoundTag.CODEC.xmap(CustomData::of, CustomData::copyTag).fieldOf("custom_data"));
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final MapCodec<Map<DataComponentType<?>, Object>> COMPONENTS = new MapCodec<>() {
        @Override public <T> DataResult<Map<DataComponentType<?>, Object>> decode(DynamicOps<T> ops, Map<String, T> input) {
            Map<DataComponentType<?>, Object> out = new IdentityHashMap<>();
            SAVED.forEach((type, field) -> { if (field.decode(ops, input) instanceof DataResult.Success<?> s) out.put(type, s.value()); });
            return DataResult.success(out);
        }

        @Override public <T> DataResult<Map<String, T>> encode(Map<DataComponentType<?>, Object> value, DynamicOps<T> ops, Map<String, T> out) {
            value.forEach((type, v) -> { if (SAVED.get(type) instanceof MapCodec field) field.encode(v, ops, out); });
            return DataResult.success(out);
        }
    };
    /**
     * Count is required, and only the five components in SAVED are written, as keys beside id;
     * Minecraft writes every changed component under a components map and lets count default to 1.
     */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("id").forGetter(s -> BuiltInRegistries.ITEM.getKey(s.getItem())),
            Codec.INT.fieldOf("count").forGetter(ItemStack::getCount),
            COMPONENTS.forGetter(s -> s.components)
    ).apply(i, (id, n, components) -> {
        ItemStack s = new ItemStack(BuiltInRegistries.ITEM.getValue(id), n);
        s.components.putAll(components);
        return s;
    }));
    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();
    private int count;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int n) {
        if (this != EMPTY) { count = n; }
    }

    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) { return EMPTY; }
        ItemStack c = new ItemStack(item, n);
        c.components.putAll(components);
        return c;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) { return null; }
        // An override dropped by set(type, null) or remove lets the item default show again;
        // Minecraft records such a removal, so the default stays hidden.
        return components.containsKey(type) ? (T) components.get(type) : item.defaultComponent(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) { return null; }
        T old = get(type);
        if (value == null) {
            components.remove(type);
        } else {
            components.put(type, value);
        }
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        components.remove(type);
        return old;
    }

    public <T> T getCapability(ItemCapability<T, Void> capability) { return capability.getCapability(this, null); }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 64); }
    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    public boolean isEnchanted() {
        net.minecraft.world.item.enchantment.ItemEnchantments e = get(DataComponents.ENCHANTMENTS);
        return e != null && !e.isEmpty();
    }

    public boolean isValidRepairItem(ItemStack candidate) {
        net.minecraft.world.item.enchantment.Repairable r = get(DataComponents.REPAIRABLE);
        return r != null && r.isValidRepairItem(candidate);
    }

    public int getDamageValue() { return getOrDefault(DataComponents.DAMAGE, 0); }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Only the stack's own values are compared, so setDamageValue(0) on a new iron sword makes
        // it differ from an untouched one; Minecraft drops a value equal to the item default, so
        // the two match there.
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
