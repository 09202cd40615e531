// Stand-in for Minecraft's PlacedFeature: a configured feature with placement modifiers (only
// "minecraft:count" moves anything here).
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import standin.JsonBacked;

public class PlacedFeature extends JsonBacked {
    public static final Codec<PlacedFeature> DIRECT_CODEC = codec("placed_feature");
    private final Holder<ConfiguredFeature<?, ?>> feature;

    public PlacedFeature(JsonElement json, Holder<ConfiguredFeature<?, ?>> feature) {
        super(json);
        this.feature = feature;
    }

    public Holder<ConfiguredFeature<?, ?>> feature() { return feature; }

    /**
     * Only constant minecraft:count modifiers are read, and the last one wins; all other modifiers
     * are skipped. Each try lands at a random offset of 0–15, 0–63, 0–15 from origin.
     */
    public boolean placeWithContext(PlacementContext context, RandomSource random, BlockPos origin) {
        int count = 1;
        for (JsonElement modifier : json().getAsJsonObject().getAsJsonArray("placement")) {
            if (modifier.getAsJsonObject().get("type").getAsString().equals("minecraft:count")
                    && modifier.getAsJsonObject().get("count").isJsonPrimitive()) {
                count = modifier.getAsJsonObject().get("count").getAsInt();
            }
        }
        boolean placed = false;
        for (int i = 0; i < count; i++) {
            BlockPos pos = origin.offset(random.nextInt(16), random.nextInt(64), random.nextInt(16));
            placed |= feature.value().place(context.getLevel(), context.generator(), random, pos);
        }
        return placed;
    }
}
