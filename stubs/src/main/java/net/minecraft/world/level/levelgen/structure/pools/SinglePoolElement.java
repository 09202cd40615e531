// Stand-in for Minecraft's SinglePoolElement: places one structure template.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Either;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class SinglePoolElement extends StructurePoolElement {
    protected final Either<ResourceLocation, StructureTemplate> template;

    /**
     * Keeps only the template; Minecraft's element also holds processors and a projection.
     */
    public SinglePoolElement(Either<ResourceLocation, StructureTemplate> template) { this.template = template; }
}
