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
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6F, 1.8F, 20, 1, 0);
    public static final EntityType<Projectile> ARROW = register("arrow", Projectile::new, MobCategory.MISC, 0.5F, 0.5F, 0, 0, 0);
    public static final EntityType<Projectile> SPECTRAL_ARROW = register("spectral_arrow", Projectile::new, MobCategory.MISC, 0.5F, 0.5F, 0, 0, 0);
    public static final EntityType<Projectile> SNOWBALL = register("snowball", Projectile::new, MobCategory.MISC, 0.25F, 0.25F, 0, 0, 0);
    public static final EntityType<Monster> ZOMBIE = monster("zombie", 20, 3, 2);
    public static final EntityType<Monster> HUSK = monster("husk", 20, 3, 2);
    public static final EntityType<Monster> DROWNED = monster("drowned", 20, 3, 2);
    public static final EntityType<Monster> SKELETON = monster("skeleton", 20, 2, 0);
    public static final EntityType<Monster> STRAY = monster("stray", 20, 2, 0);
    public static final EntityType<Monster> BOGGED = monster("bogged", 16, 2, 0);
    public static final EntityType<Monster> WITHER_SKELETON = monster("wither_skeleton", 20, 4, 0);
    public static final EntityType<Monster> CREEPER = monster("creeper", 20, 2, 0);
    public static final EntityType<Monster> SPIDER = monster("spider", 16, 2, 0);
    public static final EntityType<Monster> CAVE_SPIDER = monster("cave_spider", 12, 2, 0);
    public static final EntityType<Monster> ENDERMAN = monster("enderman", 40, 7, 0);
    public static final EntityType<Monster> BLAZE = monster("blaze", 20, 6, 0);
    public static final EntityType<Monster> WITCH = monster("witch", 26, 2, 0);
    public static final EntityType<Monster> PHANTOM = monster("phantom", 20, 2, 0);
    public static final EntityType<Monster> PILLAGER = monster("pillager", 24, 5, 0);
    public static final EntityType<Monster> VINDICATOR = monster("vindicator", 24, 5, 0);
    public static final EntityType<Monster> WITHER = monster("wither", 300, 2, 4);
    public static final EntityType<Monster> ENDER_DRAGON = monster("ender_dragon", 200, 10, 0);
    public static final EntityType<Monster> WARDEN = monster("warden", 500, 30, 0);
    public static final EntityType<Monster> ELDER_GUARDIAN = monster("elder_guardian", 80, 8, 0);
    public static final EntityType<Mob> COW = register("cow", Mob::new, MobCategory.CREATURE, 0.9F, 1.4F, 10, 0, 0);
    public static final EntityType<Mob> PIG = register("pig", Mob::new, MobCategory.CREATURE, 0.9F, 0.9F, 10, 0, 0);
    public static final EntityType<Mob> SHEEP = register("sheep", Mob::new, MobCategory.CREATURE, 0.9F, 1.3F, 8, 0, 0);
    public static final EntityType<Mob> WOLF = register("wolf", Mob::new, MobCategory.CREATURE, 0.6F, 0.85F, 8, 4, 0);
    public static final EntityType<Mob> IRON_GOLEM = register("iron_golem", Mob::new, MobCategory.MISC, 1.4F, 2.7F, 100, 15, 0);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final double maxHealth;
    private final double attackDamage;
    private final double armor;
    private final java.util.Map<Attribute, Double> extraDefaults = new java.util.concurrent.ConcurrentHashMap<>();

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height,
                      double maxHealth, double attackDamage, double armor) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
        this.armor = armor;
    }

    private static EntityType<Monster> monster(String id, double health, double attack, double armor) {
        return register(id, Monster::new, MobCategory.MONSTER, 0.6F, 1.95F, health, attack, armor);
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, MobCategory category,
                                                             float w, float h, double health, double attack, double armor) {
        EntityType<T> type = new EntityType<>(factory, category, w, h, health, attack, armor);
        BuiltInRegistries.ENTITY_TYPE.registerValue(Identifier.withDefaultNamespace(id), type);
        return type;
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    public MobCategory getCategory() { return category; }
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

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "entity.unregistered" : id.toLanguageKey("entity");
    }

    public Component getDescription() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return Component.translatableWithFallback(getDescriptionId(), id == null ? "?" : HostLog.pretty(id.getPath()));
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
