// Stand-in for the host (Minecraft): the client's own player; with no sync, it reads its twin on the integrated server.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

public class LocalPlayer extends AbstractClientPlayer {
    private final Player server;

    public LocalPlayer(ClientLevel level, Player server) {
        super(level, server.getGameProfile());
        this.server = server;
    }

    /**
     * Health, attributes, inventory, equipment, effects, position and attachments come from the
     * server's player here, not from client state synced by packets.
     */
    @Override public float getHealth() { return server.getHealth(); }

    @Override public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return server == null ? super.getAttribute(attribute) : server.getAttribute(attribute); // null while constructing
    }

    @Override public Inventory getInventory() { return server.getInventory(); }
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return server.getItemBySlot(slot); }
    @Override public MobEffectInstance getEffect(Holder<MobEffect> effect) { return server.getEffect(effect); }
    @Override public Vec3 position() { return server.position(); }
    @Override public double getX() { return server.getX(); }
    @Override public double getY() { return server.getY(); }
    @Override public double getZ() { return server.getZ(); }
    @Override public boolean hasData(AttachmentType<?> type) { return server.hasData(type); }
    @Override public <T> T getData(AttachmentType<T> type) { return server.getData(type); }

    @Override public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) {
            Minecraft.getInstance().gui.setOverlayMessage(message, false);
        } else { sendSystemMessage(message); }
    }

    /**
     * Only prints the text; vanilla adds system messages to the chat window.
     */
    public void sendSystemMessage(Component message) {
        System.out.println("[cliente chat] " + message.getString());
    }
}
