// Stand-in for the host (Minecraft): a player with profile, inventory (main hand = selected slot) and melee attack.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }

    @Override
    public Component getName() { return Component.literal(gameProfile.name()); }

    public String getScoreboardName() { return gameProfile.name(); }

    /** Always false: the stand-in has no spectator mode. */
    public boolean isSpectator() { return false; }

    public abstract void displayClientMessage(Component message, boolean actionBar);

    /** Host: there are no item entities here; the drop is printed and the stack is gone. */
    public Object drop(ItemStack stack, boolean includeThrower) {
        if (!stack.isEmpty()) { host.HostLog.print("drop", getScoreboardName(), Component.literal(stack.toString())); }
        return null;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setSelectedItem(stack == null ? ItemStack.EMPTY : stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    /** A melee hit: AttackEntityEvent (cancellable), then damage equal to the attack damage attribute. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) { return; }
        if (level() instanceof ServerLevel server) {
            float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
            target.hurtServer(server, server.damageSources().playerAttack(this), damage);
        }
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** Players are not removed on death: they respawn at once with full health. */
    @Override
    protected void onDeath(DamageSource source) { revive(); }
}
