package com.belrevik.dimconfig.mixin.worldgen;

import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only accessor for StructureManager's {@code level} field,
 * exposed so the dimension can be resolved from a structure manager.
 */
@Mixin(targets = "net.minecraft.world.level.StructureManager",
       remap = false)
public interface StructureManagerAccessor {

    /**
     * The field is typed as LevelAccessor, not Level. No setter is declared, so the manager's
     * level cannot be swapped through this interface.
     */
    @Accessor("level")
    LevelAccessor dimconfig$getLevel();
}
