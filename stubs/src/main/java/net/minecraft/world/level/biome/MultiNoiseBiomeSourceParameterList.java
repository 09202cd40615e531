// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterList: a named biome preset listing its biomes.
package net.minecraft.world.level.biome;

import java.util.List;

import com.google.gson.JsonElement;

import net.minecraft.core.Holder;
import standin.JsonBacked;

public class MultiNoiseBiomeSourceParameterList extends JsonBacked {
    private final List<Holder<Biome>> biomes;

    public MultiNoiseBiomeSourceParameterList(JsonElement json, List<Holder<Biome>> biomes) {
        super(json);
        this.biomes = biomes;
    }

    public List<Holder<Biome>> biomes() { return biomes; }
}
