// Stand-in for Minecraft's StructureTemplateManager: handed to the chunk cache, unused here.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
