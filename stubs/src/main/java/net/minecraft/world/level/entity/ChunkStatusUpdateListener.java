// Stand-in for Minecraft's ChunkStatusUpdateListener: handed to the chunk cache, unused here.
package net.minecraft.world.level.entity;

public interface ChunkStatusUpdateListener {
}
