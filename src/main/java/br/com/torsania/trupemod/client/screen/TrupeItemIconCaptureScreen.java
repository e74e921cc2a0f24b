package br.com.torsania.trupemod.client.screen;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.marketplace.ItemStackSerialization;
import br.com.torsania.trupemod.network.TrupePayloads;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.Base64;

import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Draws a store product's item on a key-colored square and sends that area of the frame as a PNG (base64). */
public class TrupeItemIconCaptureScreen extends Screen {
    /** Background drawn behind the item; made transparent in the PNG. */
    private static final int KEY_COLOR = 0xFFFF00FF;
    /** Drawn at the top-left corner. */
    private static final int ICON_SIZE = 16;
    /** The upload's base64 travels as a STRING_UTF8 payload field. */
    private static final int MAX_BASE64_CHARS = 32767;

    private final int productId;
    private final String itemId;
    private final int refreshRequestId;
    private final ItemStack stack;
    private int ticks;
    private boolean captured;

    public TrupeItemIconCaptureScreen(int productId, String itemId, int amount, int refreshRequestId) {
        super(Component.literal("Capturando icone do produto"));
        this.productId = productId;
        this.itemId = itemId == null ? "" : itemId;
        this.refreshRequestId = refreshRequestId;
        this.stack = ItemStackSerialization.stackOf(this.itemId, Math.max(1, amount));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, ICON_SIZE, ICON_SIZE, KEY_COLOR);
        graphics.renderItem(stack, 0, 0);
    }

    /** Reads back on the second tick, once at least one frame with the item has been drawn. */
    @Override
    public void tick() {
        if (captured || ++ticks < 2) {
            return;
        }
        captured = true;
        RenderTarget target = minecraft.getMainRenderTarget();
        Screenshot.takeScreenshot(target, frame -> {
            String base64 = "";
            try (frame) {
                if (!stack.isEmpty()) {
                    base64 = encode(frame, (double) target.width / width);
                }
            } catch (Exception e) {
                TrupeMod.LOGGER.warn("Falha ao capturar icone do produto {}", productId, e);
            }
            ClientPacketDistributor.sendToServer(new TrupePayloads.StoreProductIconUploadPayload(
                    productId, itemId, base64.length() > MAX_BASE64_CHARS ? "" : base64, refreshRequestId));
            onClose();
        });
    }

    /** The icon square (GUI units times the frame's scale) as PNG base64. */
    static String encode(NativeImage frame, double scale) throws Exception {
        int size = Math.max(1, (int) Math.round(ICON_SIZE * scale));
        try (NativeImage icon = new NativeImage(size, size, true)) {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int argb = frame.getPixel(x, y);
                    icon.setPixel(x, y, argb == KEY_COLOR ? 0 : argb);
                }
            }
            return Base64.getEncoder().encodeToString(icon.asByteArray());
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
