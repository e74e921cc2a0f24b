// Stand-in for the host (Minecraft): the game's random source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    static RandomSource create() {
        // Backed by java.util.Random, not Minecraft's own generators.
        Random r = new Random();
        return new RandomSource() {
            public int nextInt(int bound) { return r.nextInt(bound); }
            public float nextFloat() { return r.nextFloat(); }

            public double nextDouble() { return r.nextDouble(); }
        };
    }
}
