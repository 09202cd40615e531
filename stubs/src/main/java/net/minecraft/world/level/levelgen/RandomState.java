// Stand-in for Minecraft's RandomState: the seeded noise state a chunk generator samples. Here it
// only keeps the seed and settings it was built with.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    private final NoiseGeneratorSettings settings;
    private final long seed;

    private RandomState(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        this.settings = settings;
        this.seed = seed;
    }

    public static RandomState create(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        return new RandomState(settings, noises, seed);
    }

    public NoiseGeneratorSettings settings() { return settings; }
    public long seed() { return seed; }
}
