package br.com.torsania.trupemod.client.enderio.rsconduit;

import br.com.torsania.trupemod.integration.enderio.rsconduit.TrupeRsStorageConduitBootstrap;
import br.com.torsania.trupemod.integration.enderio.rsconduit.TrupeRsStorageConnectionConfig;
import br.com.torsania.trupemod.integration.enderio.rsconduit.autocrafter.TrupeConduitAutocrafterMenu;
import br.com.torsania.trupemod.integration.enderio.rsconduit.autocrafter.TrupeConduitAutocrafterMenuType;
import br.com.torsania.trupemod.network.TrupePayloads.OpenConduitAutocrafterPayload;

import com.enderio.enderio.api.conduits.screen.*;

import java.util.function.BiFunction;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Client side of the storage conduit: the per-face config screen and the autocrafter menu screen. */
public final class TrupeRsStorageClientBootstrap {
    private TrupeRsStorageClientBootstrap() {
    }

    public static void registerConduitScreen(RegisterConduitScreenTypesEvent event) {
        event.register(TrupeRsStorageConduitBootstrap.RS_STORAGE_CONDUIT.get(), new ConduitScreenType<TrupeRsStorageConnectionConfig>() {
            @Override
            public void createWidgets(ConduitScreenHelper screen, ConduitMenuDataAccess<TrupeRsStorageConnectionConfig> data) {
                toggle(screen, data, 10, "Inserir", TrupeRsStorageConnectionConfig::isInsert, TrupeRsStorageConnectionConfig::withIsInsert);
                toggle(screen, data, 32, "Extrair", TrupeRsStorageConnectionConfig::isExtract, TrupeRsStorageConnectionConfig::withIsExtract);
                EditBox priority = screen.addRenderableWidget(new EditBox(Minecraft.getInstance().font, 10, 54, 60, 14, Component.literal("Prioridade")));
                priority.setValue(String.valueOf(data.getConnectionConfig().priority()));
                priority.setResponder(text -> {
                    try {
                        int value = Integer.parseInt(text.strip());
                        data.updateConnectionConfig(config -> config.withPriority(value));
                    } catch (NumberFormatException ignored) { // keeps the last valid priority
                    }
                });
                // Only a face connected to a block has gui data.
                CompoundTag extra = data.getExtraGuiData();
                if (extra != null) {
                    Direction face = Direction.valueOf(extra.getStringOr("Face", ""));
                    screen.addRenderableWidget(Button.builder(Component.literal("Autocrafter"),
                            b -> ClientPacketDistributor.sendToServer(new OpenConduitAutocrafterPayload(data.getBlockPos(), face)))
                            .bounds(10, 76, 80, 20).build());
                }
            }
        });
    }

    /** A button showing "label: sim/não" that flips one direction of the face's config. */
    private static void toggle(ConduitScreenHelper screen, ConduitMenuDataAccess<TrupeRsStorageConnectionConfig> data, int y, String label,
            Predicate<TrupeRsStorageConnectionConfig> get, BiFunction<TrupeRsStorageConnectionConfig, Boolean, TrupeRsStorageConnectionConfig> set) {
        screen.addRenderableWidget(Button.builder(text(label, get.test(data.getConnectionConfig())), b -> {
            data.updateConnectionConfig(config -> set.apply(config, !get.test(config)));
            b.setMessage(text(label, get.test(data.getConnectionConfig())));
        }).bounds(10, y, 80, 20).build());
    }

    private static Component text(String label, boolean on) {
        return Component.literal(label + ": " + (on ? "sim" : "não"));
    }

    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(TrupeConduitAutocrafterMenuType.MENU_TYPE.get(), AutocrafterScreen::new);
    }

    /** The pattern slots, the scroll row and the player's inventory. */
    private static final class AutocrafterScreen extends AbstractContainerScreen<TrupeConduitAutocrafterMenu> {
        AutocrafterScreen(TrupeConduitAutocrafterMenu menu, Inventory inventory, Component title) {
            super(menu, inventory, title);
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            graphics.drawString(font, title.getString() + " (" + menu.getFace() + ")", 8, 6, 0x404040);
            graphics.drawString(font, "Linha " + (menu.getScrollRow() + 1) + " de " + menu.getTotalRows(), 8, 128, 0x404040);
            for (Slot slot : menu.slots) {
                if (slot.hasItem()) {
                    graphics.renderItem(slot.getItem(), slot.x, slot.y);
                }
            }
            super.render(graphics, mouseX, mouseY, partialTick);
        }
    }
}
