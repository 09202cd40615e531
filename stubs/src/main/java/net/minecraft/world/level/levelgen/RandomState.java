// Stand-in for Minecraft's RandomState: the seeded noise state a chunk generator samples. Here it
// keeps the seed and settings it was built with and seeds the noises it is asked for.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    private final NoiseGeneratorSettings settings;
    private final HolderGetter<NormalNoise.NoiseParameters> noises;
    private final long seed;

    private RandomState(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        this.settings = settings;
        this.noises = noises;
        this.seed = seed;
    }

    public static RandomState create(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        return new RandomState(settings, noises, seed);
    }

    public NoiseGeneratorSettings settings() { return settings; }
    public long seed() { return seed; }

    /** The seed of one noise: the level seed mixed with the noise id; the noise must exist. */
    public long getOrCreateNoise(ResourceKey<NormalNoise.NoiseParameters> key) {
        noises.get(key).orElseThrow(() -> new IllegalStateException("Missing noise " + key.location()));
        return seed ^ key.location().toString().hashCode() * 0x9E3779B97F4A7C15L;
    }
}
