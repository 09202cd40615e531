package com.belrevik.dimconfig.mixin.worldgen;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only accessor for ListPoolElement's {@code elements} field.
 * Returns the children pool elements that this composite element would place.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.structure.pools.ListPoolElement",
       remap = false)
public interface ListPoolElementAccessor {

    /**
     * Generated getter only. The children may themselves be composite elements, so a full walk of
     * the pool needs recursion.
     */
    @Accessor("elements")
    List<StructurePoolElement> dimconfig$getElements();
}
