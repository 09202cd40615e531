// Stand-in for Minecraft's Structure: kept as its JSON, with the biomes it may generate in resolved.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import standin.JsonBacked;

public class Structure extends JsonBacked {
    public static final Codec<Structure> DIRECT_CODEC = codec("structure");
    private final HolderSet<Biome> biomes;

    public Structure(JsonElement json, HolderSet<Biome> biomes) {
        super(json);
        this.biomes = biomes;
    }

    public HolderSet<Biome> biomes() { return biomes; }
}
