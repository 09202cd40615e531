// Stand-in for Minecraft's ConfiguredFeature: a feature type with its config, kept as JSON. Placing
// it sets the first block state its config names (stone where it names no known block).
package net.minecraft.world.level.levelgen.feature;

import java.util.Map;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import standin.JsonBacked;

public class ConfiguredFeature<FC, F> extends JsonBacked {
    public static final Codec<ConfiguredFeature<?, ?>> DIRECT_CODEC = codec("configured_feature");

    public ConfiguredFeature(JsonElement json) { super(json); }

    /**
     * Sets one block instead of running the feature's own algorithm as Minecraft does, and returns
     * whatever setBlock reports.
     */
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        String name = findBlockName(json());
        Block block = name == null ? null : BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(name));
        if (block == null) block = BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace("stone"));
        return level.setBlock(pos, block.defaultBlockState(), 2);
    }

    /**
     * Depth-first in the JSON's key order: the first "Name" key with a primitive value wins.
     */
    private static String findBlockName(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals("Name") && entry.getValue().isJsonPrimitive()) return entry.getValue().getAsString();
                String found = findBlockName(entry.getValue());
                if (found != null) return found;
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                String found = findBlockName(item);
                if (found != null) return found;
            }
        }
        return null;
    }
}
