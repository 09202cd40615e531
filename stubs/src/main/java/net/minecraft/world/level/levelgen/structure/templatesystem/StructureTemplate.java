// Stand-in for Minecraft's StructureTemplate: a loaded template (never loaded here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplate {
}
