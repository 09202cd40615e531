// Stand-in for Minecraft's ChunkProgressListener: handed to the chunk cache, unused here.
package net.minecraft.server.level.progress;

public interface ChunkProgressListener {
}
