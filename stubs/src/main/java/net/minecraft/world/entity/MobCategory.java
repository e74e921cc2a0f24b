// Stand-in for the host (Minecraft): spawn categories; MONSTER is the hostile one.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER(false), CREATURE(true), AMBIENT(true), WATER_CREATURE(true), MISC(true);

    private final boolean friendly;

    MobCategory(boolean friendly) { this.friendly = friendly; }
}
