// Stand-in for Minecraft's LevelStem: a dimension's type and chunk generator, kept as its JSON.
package net.minecraft.world.level.dimension;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import standin.JsonBacked;

public class LevelStem extends JsonBacked {
    /**
     * Encodes the stored JSON, not type and generator as Minecraft's codec does.
     */
    public static final Codec<LevelStem> CODEC = codec("dimension");
    private final Holder<DimensionType> type;
    private final ChunkGenerator generator;

    public LevelStem(JsonElement json, Holder<DimensionType> type, ChunkGenerator generator) {
        super(json);
        this.type = type;
        this.generator = generator;
    }

    public Holder<DimensionType> type() { return type; }
    public ChunkGenerator generator() { return generator; }
}
