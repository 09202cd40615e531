package com.belrevik.dimconfig.mixin.worldgen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only accessor for FeaturePoolElement's {@code feature} field.
 * Holds the placed feature that this pool element would place.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.structure.pools.FeaturePoolElement",
       remap = false)
public interface FeaturePoolElementAccessor {

    /**
     * Generated getter only. No setter is declared, so the element's feature cannot be replaced
     * through this interface.
     */
    @Accessor("feature")
    Holder<PlacedFeature> dimconfig$getFeature();
}
