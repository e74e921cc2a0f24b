// Stand-in for the host (Minecraft): a creative inventory tab: title, icon and the items it lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final DisplayItemsGenerator generator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(DisplayItemsGenerator generator) { this.generator = generator; }

    public static Builder builder() { return new Builder(); }

    /** Host: the generator's items, then what the contents event adds. */
    public List<ItemStack> getDisplayItems() {
        // Filled lazily here; Minecraft fills it when tab contents are built.
        if (displayItems.isEmpty()) { generator.accept(new ItemDisplayParameters(), displayItems::add); }
        return displayItems;
    }

    public static final class ItemDisplayParameters {
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    public static class Builder {
        private DisplayItemsGenerator generator = (p, o) -> { };

        /**
         * Title and icon are ignored here; Minecraft keeps both for the tab.
         */
        public Builder title(Component title) { return this; }
        public Builder icon(Supplier<ItemStack> icon) { return this; }

        public Builder displayItems(DisplayItemsGenerator g) {
            generator = g;
            return this;
        }

        public CreativeModeTab build() { return new CreativeModeTab(generator); }
    }
}
