// Stand-in for the host (Minecraft): an entity with health, attributes, effects and equipment; damage runs NeoForge's events.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.blocksBuilding = true;
        this.health = getMaxHealth();
    }

    /** Every attribute is present; its base comes from the entity type or the attribute's default. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Minecraft returns null for an attribute the type's attribute set lacks; here a lookup
        // creates the attribute, so no caller gets null.
        return attributes.computeIfAbsent(attribute.value(), a -> {
            Double base = getType().defaultAttribute(attribute);
            return new AttributeInstance(attribute, base != null ? base : a.getDefaultValue());
        });
    }

    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public float getHealth() { return health; }
    public void setHealth(float value) { health = Math.max(0.0F, Math.min(getMaxHealth(), value)); }

    public void heal(float amount) {
        // Posts no LivingHealEvent here, though NeoForge's heal fires one and uses the amount it
        // returns.
        if (health > 0) { setHealth(health + amount); }
    }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    /**
     * Ignores the source and posts no effect events, unlike NeoForge, whose addEffect fires
     * MobEffectEvent.Applicable and MobEffectEvent.Added.
     */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = activeEffects.get(effect.getEffect().value());
        if (old == null) {
            activeEffects.put(effect.getEffect().value(), new MobEffectInstance(effect));
            return true;
        }
        return old.update(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
        // Host: worn armour adds its armour points per slot (the iron chestplate, the only armour item here, gives 6).
        Identifier id = Identifier.withDefaultNamespace("armor." + slot.name().toLowerCase(java.util.Locale.ROOT));
        getAttribute(Attributes.ARMOR).removeModifier(id);
        if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && getItemBySlot(slot).is(Items.IRON_CHESTPLATE)) {
            getAttribute(Attributes.ARMOR).addTransientModifier(new AttributeModifier(id, 6, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Plain damage: incoming event, armour and Resistance cuts, LivingDamageEvent.Pre, health, .Post, death. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // There are no invulnerability ticks, shield blocking, absorption or enchantment
        // protection here, all of which Minecraft applies to damage.
        if (isRemoved() || dead || isDeadOrDying()) { return false; }
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) { return false; }
        float damage = container.getNewDamage();
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float kept = Math.max(armor * 0.2F, Math.min(20.0F, armor - damage / (2.0F + toughness / 4.0F)));
        damage -= container.modifyReduction(DamageContainer.Reduction.ARMOR, damage * kept / 25.0F);
        MobEffectInstance resistance = getEffect(MobEffects.RESISTANCE);
        if (resistance != null) {
            float cut = damage * Math.min(25, (resistance.getAmplifier() + 1) * 5) / 25.0F;
            damage -= container.modifyReduction(DamageContainer.Reduction.MOB_EFFECTS, cut);
        }
        container.setNewDamage(Math.max(0.0F, damage));
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        damage = Math.max(0.0F, container.getNewDamage());
        setHealth(health - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
        if (isDeadOrDying()) { die(source); }
        return true;
    }

    /** Posts LivingDeathEvent; unless cancelled the entity is dead and (for non-players) removed. */
    public void die(DamageSource source) {
        if (dead || isRemoved()) { return; }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) { return; }
        dead = true;
        onDeath(source);
    }

    /** Host: what happens after death (removal; players respawn instead). */
    protected void onDeath(DamageSource source) { remove(RemovalReason.KILLED); }

    /** Host: brings a dead entity back (player respawn). */
    protected void revive() {
        dead = false;
        health = getMaxHealth();
        activeEffects.clear();
    }

    /** Host: takes over what a save keeps: health, attribute bases, permanent modifiers, effects, equipment. */
    public void restoreSavedState(LivingEntity old) {
        old.attributes.forEach((attr, inst) -> {
            AttributeInstance mine = getAttribute(inst.getAttribute());
            mine.setBaseValue(inst.getBaseValue());
            for (AttributeModifier m : inst.getModifiers()) {
                if (inst.permanentIds().contains(m.id())) { mine.addOrReplacePermanentModifier(m); }
            }
        });
        old.activeEffects.values().forEach(e -> activeEffects.put(e.getEffect().value(), new MobEffectInstance(e)));
        old.equipment.forEach((slot, stack) -> setItemSlot(slot, stack.copy()));
        setHealth(old.health); // clamped to the max health without transient modifiers, as a load does
    }

    @Override
    public void tick() {
        super.tick();
        for (Iterator<MobEffectInstance> it = activeEffects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tickDown()) { it.remove(); }
        }
        if (health > getMaxHealth()) { health = getMaxHealth(); }
    }
}
