// Stand-in for Minecraft's NormalNoise: only its noise parameters (a registry value) are modelled.
package net.minecraft.world.level.levelgen.synth;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import standin.JsonBacked;

public class NormalNoise {
    public static final class NoiseParameters extends JsonBacked {
        public static final Codec<NoiseParameters> DIRECT_CODEC = codec("noise");

        public NoiseParameters(JsonElement json) { super(json); }
    }
}
