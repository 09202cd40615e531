package com.belrevik.dimconfig.mixin;

import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.PrimaryLevelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor mixin for {@link PrimaryLevelData} to read and replace the private
 * {@code worldOptions} field directly.
 */
@Mixin(PrimaryLevelData.class)
public interface PrimaryLevelDataAccessor {

    @Accessor("worldOptions")
    WorldOptions dimconfig$getWorldOptions();

    /**
     * Mutable lets the accessor assign the field even though it is declared final.
     */
    @Mutable
    @Accessor("worldOptions")
    void dimconfig$setWorldOptions(WorldOptions worldOptions);
}
