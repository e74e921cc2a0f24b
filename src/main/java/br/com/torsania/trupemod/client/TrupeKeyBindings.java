package br.com.torsania.trupemod.client;

import br.com.torsania.trupemod.client.phone.TrupePhoneScreen;
import br.com.torsania.trupemod.network.TrupePayloads;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The phone key and the class-power key; presses are read on the client tick. */
@EventBusSubscriber(modid = "trupemod", value = Dist.CLIENT)
public final class TrupeKeyBindings {
    private static final String CATEGORY = "key.categories.trupemod";
    /** Default keys (GLFW codes): M opens the phone, R uses the class power. */
    private static final KeyMapping PHONE = new KeyMapping("key.trupemod.phone", 77, CATEGORY);
    private static final KeyMapping POWER = new KeyMapping("key.trupemod.power", 82, CATEGORY);

    private TrupeKeyBindings() {
    }

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(PHONE);
        event.register(POWER);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        while (PHONE.consumeClick()) {
            if (mc.player != null && mc.screen == null) {
                mc.setScreen(new TrupePhoneScreen());
            }
        }
        while (POWER.consumeClick()) {
            if (mc.player != null) {
                ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("power", "", 0));
            }
        }
    }
}
