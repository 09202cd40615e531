// Stand-in for Minecraft's Biome: kept as its JSON, with its placed features resolved.
package net.minecraft.world.level.biome;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import standin.JsonBacked;

public class Biome extends JsonBacked {
    public static final Codec<Biome> DIRECT_CODEC = codec("biome");
    private final BiomeGenerationSettings generationSettings;

    public Biome(JsonElement json, BiomeGenerationSettings generationSettings) {
        super(json);
        this.generationSettings = generationSettings;
    }

    public BiomeGenerationSettings getGenerationSettings() { return generationSettings; }
}
