// Stand-in for Minecraft's FeaturePoolElement: places a placed feature.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class FeaturePoolElement extends StructurePoolElement {
    private final Holder<PlacedFeature> feature;

    public FeaturePoolElement(Holder<PlacedFeature> feature) { this.feature = feature; }
}
