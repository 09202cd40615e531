// Stand-in for Minecraft's DimensionType: kept as its JSON.
package net.minecraft.world.level.dimension;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import standin.JsonBacked;

public class DimensionType extends JsonBacked {
    public static final Codec<DimensionType> DIRECT_CODEC = codec("dimension_type");

    public DimensionType(JsonElement json) { super(json); }
}
