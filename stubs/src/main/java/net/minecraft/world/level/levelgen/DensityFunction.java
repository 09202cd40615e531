// Stand-in for Minecraft's DensityFunction: a registry value kept as its JSON (references to other
// functions and noises by id).
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import standin.JsonBacked;

public class DensityFunction extends JsonBacked {
    public static final Codec<DensityFunction> DIRECT_CODEC = codec("density_function");

    public DensityFunction(JsonElement json) { super(json); }
}
