// Stand-in for Minecraft's MetadataSectionSerializer: reads a pack.mcmeta section.
package net.minecraft.server.packs.metadata;

public interface MetadataSectionSerializer<T> {
}
