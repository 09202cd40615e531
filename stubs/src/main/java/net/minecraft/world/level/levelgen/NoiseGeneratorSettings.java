// Stand-in for Minecraft's NoiseGeneratorSettings: a registry value kept as its JSON (noise router
// referencing density functions by id).
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import standin.JsonBacked;

public class NoiseGeneratorSettings extends JsonBacked {
    public static final Codec<NoiseGeneratorSettings> DIRECT_CODEC = codec("noise_settings");

    public NoiseGeneratorSettings(JsonElement json) { super(json); }
}
