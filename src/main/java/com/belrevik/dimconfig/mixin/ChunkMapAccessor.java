package com.belrevik.dimconfig.mixin;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor mixin for {@link ChunkMap} to replace the {@code randomState} field
 * after construction.
 */
@Mixin(ChunkMap.class)
public interface ChunkMapAccessor {
    /**
     * Setter over ChunkMap's randomState field, so a RandomState built elsewhere can replace the
     * one set at construction. Mutable lets the accessor assign the field even though it is
     * declared final.
     */
    @Mutable
    @Accessor("randomState")
    void dimconfig$setRandomState(RandomState randomState);
}
