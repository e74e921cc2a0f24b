package br.com.torsania.trupemod.client.enderio.rsconduit;

import br.com.torsania.trupemod.integration.enderio.rsconduit.TrupeRsStorageConduitBootstrap;
import br.com.torsania.trupemod.integration.enderio.rsconduit.TrupeRsStorageConnectionConfig;
import br.com.torsania.trupemod.integration.enderio.rsconduit.autocrafter.TrupeConduitAutocrafterMenu;
import br.com.torsania.trupemod.integration.enderio.rsconduit.autocrafter.TrupeConduitAutocrafterMenuType;
import br.com.torsania.trupemod.network.TrupePayloads.OpenConduitAutocrafterPayload;

import com.enderio.enderio.api.conduits.screen.*;
import com.enderio.enderio.api.io.RedstoneControl;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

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
import net.minecraft.world.item.DyeColor;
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
                toggle(screen, data, 10, "Inserir", FLAG, TrupeRsStorageConnectionConfig::isInsert, TrupeRsStorageConnectionConfig::withIsInsert);
                toggle(screen, data, 32, "Extrair", FLAG, TrupeRsStorageConnectionConfig::isExtract, TrupeRsStorageConnectionConfig::withIsExtract);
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
                toggle(screen, data, 98, "Autoalimentar", FLAG, c -> c.isSelfFeed(), (c, v) -> c.withIsSelfFeed(v));
                toggle(screen, data, 120, "Rodízio", FLAG, c -> c.isRoundRobin(), (c, v) -> c.withIsRoundRobin(v));
                toggle(screen, data, 142, "Redstone", RedstoneControl.values(), c -> c.extractRedstoneControl(), (c, v) -> c.withExtractRedstoneControl(v));
                toggle(screen, data, 164, "Canal redstone", DyeColor.values(), c -> c.extractRedstoneChannel(), (c, v) -> c.withExtractRedstoneChannel(v));
                toggle(screen, data, 186, "Canal inserir", DyeColor.values(), c -> c.insertChannel(), (c, v) -> c.withInsertChannel(v));
                toggle(screen, data, 208, "Canal extrair", DyeColor.values(), c -> c.extractChannel(), (c, v) -> c.withExtractChannel(v));
            }
        });
    }

    private static final Boolean[] FLAG = {false, true};
    /** Shown names, in the order of RedstoneControl and DyeColor. */
    private static final String[] REDSTONE = {"sempre", "com sinal", "sem sinal", "nunca"};
    private static final String[] COLOURS = {"branco", "laranja", "magenta", "azul-claro", "amarelo", "lima", "rosa", "cinza",
            "cinza-claro", "ciano", "roxo", "azul", "marrom", "verde", "vermelho", "preto"};

    /** A button showing "label: value" that steps one setting of the face's config to its next value. */
    private static <T> void toggle(ConduitScreenHelper screen, ConduitMenuDataAccess<TrupeRsStorageConnectionConfig> data, int y, String label, T[] values,
            Function<TrupeRsStorageConnectionConfig, T> get, BiFunction<TrupeRsStorageConnectionConfig, T, TrupeRsStorageConnectionConfig> set) {
        screen.addRenderableWidget(Button.builder(text(label, get.apply(data.getConnectionConfig())), b -> {
            data.updateConnectionConfig(config -> set.apply(config, values[(List.of(values).indexOf(get.apply(config)) + 1) % values.length]));
            b.setMessage(text(label, get.apply(data.getConnectionConfig())));
        }).bounds(10, y, 80, 20).build());
    }

    private static Component text(String label, Object value) {
        return Component.literal(label + ": " + (value instanceof Boolean on ? on ? "sim" : "não"
                : value instanceof DyeColor colour ? COLOURS[colour.ordinal()] : REDSTONE[((RedstoneControl) value).ordinal()]));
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

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
            menu.scrollTo(menu.getScrollRow() - (int) scrollY);
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, menu.getScrollRow());
            return true;
        }
    }
}
