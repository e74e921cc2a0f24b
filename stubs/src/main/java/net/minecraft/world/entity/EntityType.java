// Stand-in for the host (Minecraft): entity kinds with size, category and base stats.
package net.minecraft.world.entity;

import host.HostLog;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, 20, 1, 0);
    public static final EntityType<Projectile> ARROW = register("arrow", Projectile::new, 0.5F, 0.5F, 0, 0, 0);
    public static final EntityType<Projectile> SPECTRAL_ARROW = register("spectral_arrow", Projectile::new, 0.5F, 0.5F, 0, 0, 0);
    public static final EntityType<Monster> SKELETON = monster("skeleton", 20, 2, 0);
    public static final EntityType<Monster> STRAY = monster("stray", 20, 2, 0);
    public static final EntityType<Monster> BOGGED = monster("bogged", 16, 2, 0);
    public static final EntityType<Monster> WITHER_SKELETON = monster("wither_skeleton", 20, 4, 0);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final double maxHealth;
    private final double attackDamage;
    private final double armor;
    private final java.util.Map<Attribute, Double> extraDefaults = new java.util.concurrent.ConcurrentHashMap<>();

    static {
        // The mobs the project names by id; "cow" is a plain (non-hostile) mob.
        monster("zombie", 20, 3, 2);
        monster("husk", 20, 3, 2);
        monster("drowned", 20, 3, 2);
        monster("creeper", 20, 2, 0);
        monster("spider", 16, 2, 0);
        monster("cave_spider", 12, 2, 0);
        monster("enderman", 40, 7, 0);
        monster("blaze", 20, 6, 0);
        monster("witch", 26, 2, 0);
        monster("phantom", 20, 2, 0);
        monster("pillager", 24, 5, 0);
        monster("vindicator", 24, 5, 0);
        monster("wither", 300, 2, 4);
        monster("ender_dragon", 200, 10, 0);
        monster("warden", 500, 30, 0);
        monster("elder_guardian", 80, 8, 0);
        // The cow is a bare Mob here; in Minecraft it is an animal with its own class.
        register("cow", Mob::new, 0.9F, 1.4F, 10, 0, 0);
    }

    public EntityType(EntityFactory<T> factory, float width, float height, double maxHealth, double attackDamage, double armor) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
        this.armor = armor;
    }

    private static EntityType<Monster> monster(String id, double health, double attack, double armor) {
        // Every monster gets the same 0.6 by 1.95 size here, though Minecraft sizes each kind on
        // its own (a spider is 1.4 wide, for example).
        return register(id, Monster::new, 0.6F, 1.95F, health, attack, armor);
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float w, float h,
                                                             double health, double attack, double armor) {
        EntityType<T> type = new EntityType<>(factory, w, h, health, attack, armor);
        BuiltInRegistries.ENTITY_TYPE.registerValue(Identifier.withDefaultNamespace(id), type);
        return type;
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    /** Host: the base value this type gives an attribute, or null for the attribute's default. */
    public Double defaultAttribute(Holder<Attribute> attribute) {
        Double extra = extraDefaults.get(attribute.value());
        if (extra != null) { return extra; }
        if (attribute.value() == Attributes.MAX_HEALTH.value() && maxHealth > 0) { return maxHealth; }
        if (attribute.value() == Attributes.ATTACK_DAMAGE.value()) { return attackDamage; }
        if (attribute.value() == Attributes.ARMOR.value()) { return armor; }
        return null;
    }

    /** Host: a base value set through EntityAttributeModificationEvent. */
    public void setDefaultAttribute(Holder<Attribute> attribute, double value) {
        extraDefaults.put(attribute.value(), value);
    }

    public Component getDescription() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        // Builds a literal name from the id's path, unlike Minecraft, which gives a translatable
        // component keyed by the entity type.
        return Component.literal(id == null ? "?" : HostLog.pretty(id.getPath()));
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
