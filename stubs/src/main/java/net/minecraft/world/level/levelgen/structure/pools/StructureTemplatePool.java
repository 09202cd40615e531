// Stand-in for Minecraft's StructureTemplatePool: weighted pool elements, kept as JSON.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import net.minecraft.util.RandomSource;
import standin.JsonBacked;

public class StructureTemplatePool extends JsonBacked {
    public static final Codec<StructureTemplatePool> DIRECT_CODEC = codec("template_pool");
    private final List<StructurePoolElement> templates;

    /** @param templates each element repeated by its weight */
    public StructureTemplatePool(JsonElement json, List<StructurePoolElement> templates) {
        super(json);
        this.templates = templates;
    }

    public List<StructurePoolElement> getShuffledTemplates(RandomSource random) {
        List<StructurePoolElement> out = new ArrayList<>(templates);
        // Shuffles with a java.util.Random seeded by one long from random, where Minecraft
        // shuffles with the RandomSource itself.
        Collections.shuffle(out, new java.util.Random(random.nextLong()));
        return out;
    }
}
