// Stand-in for Minecraft's ChunkMap: holds the level's generator and the RandomState it samples.
package net.minecraft.server.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkMap {
    private final ChunkGenerator generator;
    private final RandomState randomState;

    public ChunkMap(ServerLevel level, ChunkGenerator generator) {
        this.generator = generator;
        // Other generators get settings built from an empty JSON object here, while Minecraft uses
        // NoiseGeneratorSettings.dummy().
        NoiseGeneratorSettings settings = generator instanceof NoiseBasedChunkGenerator noise
                ? noise.generatorSettings().value()
                : new NoiseGeneratorSettings(new com.google.gson.JsonObject());
        this.randomState = RandomState.create(settings, level.registryAccess().lookupOrThrow(Registries.NOISE), level.getSeed());
    }

    public ChunkGenerator generator() { return generator; }
    public RandomState randomState() { return randomState; }
}
