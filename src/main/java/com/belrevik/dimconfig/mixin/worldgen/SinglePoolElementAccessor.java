package com.belrevik.dimconfig.mixin.worldgen;

import com.mojang.datafixers.util.Either;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only accessor for SinglePoolElement's {@code template} field.
 * Returns the {@link Either} holder of either a template id or a
 * {@link StructureTemplate} instance.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement",
       remap = false)
public interface SinglePoolElementAccessor {

    /**
     * The left side holds a template id and the right side a loaded template. Callers must handle
     * both, for example with left() and right().
     */
    @Accessor("template")
    Either<ResourceLocation, StructureTemplate> dimconfig$getTemplate();
}
