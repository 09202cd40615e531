// Stand-in for Minecraft's ServerChunkCache: a level's chunk source, built with the game's
// 12-argument constructor.
package net.minecraft.server.level;

import com.mojang.datafixers.DataFixer;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.entity.ChunkStatusUpdateListener;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelStorageSource;

public class ServerChunkCache {
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level, LevelStorageSource.LevelStorageAccess levelStorageAccess, DataFixer fixerUpper,
                            StructureTemplateManager structureManager, Executor dispatcher, ChunkGenerator generator,
                            int viewDistance, int simulationDistance, boolean sync, ChunkProgressListener progressListener,
                            ChunkStatusUpdateListener chunkStatusListener, Supplier<DimensionDataStorage> overworldDataStorage) {
        // Uses only the level and generator, while the game's cache also loads, saves and ticks
        // chunks with the other arguments.
        this.chunkMap = new ChunkMap(level, generator);
    }

    public ChunkGenerator getGenerator() { return chunkMap.generator(); }

    public RandomState randomState() { return chunkMap.randomState(); }
}
