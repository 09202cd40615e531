// Stand-in for Minecraft's StructureSet: structures sharing one placement (spacing and salt).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import standin.JsonBacked;

public class StructureSet extends JsonBacked {
    public static final Codec<StructureSet> DIRECT_CODEC = codec("structure_set");
    private final List<StructureSelectionEntry> structures;

    public StructureSet(JsonElement json, List<StructureSelectionEntry> structures) {
        super(json);
        this.structures = structures;
    }

    public List<StructureSelectionEntry> structures() { return structures; }

    /**
     * A missing spacing or salt falls back to 32 or 0; Minecraft's random_spread placement
     * requires both.
     */
    public int spacing() { return placement().has("spacing") ? placement().get("spacing").getAsInt() : 32; }
    public int salt() { return placement().has("salt") ? placement().get("salt").getAsInt() : 0; }

    private JsonObject placement() { return json().getAsJsonObject().getAsJsonObject("placement"); }

    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {}
}
