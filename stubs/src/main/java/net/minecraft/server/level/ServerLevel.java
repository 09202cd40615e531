// Stand-in for Minecraft's ServerLevel: a loaded dimension with its chunk source and players.
package net.minecraft.server.level;

import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelStorageSource;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;

    /**
     * Takes fewer arguments than Minecraft's constructor, and the chunk cache gets a fixed view
     * and simulation distance of 10.
     */
    public ServerLevel(MinecraftServer server, Executor dispatcher, LevelStorageSource.LevelStorageAccess storage,
                       LevelData levelData, ResourceKey<Level> dimension, LevelStem stem) {
        super(dimension, stem.type(), levelData);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, storage, null, new StructureTemplateManager(), dispatcher,
                stem.generator(), 10, 10, false, null, null, () -> null);
    }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public long getSeed() { return server.getWorldData().worldGenOptions().seed(); }

    public BlockPos getSharedSpawnPos() { return getLevelData().getSpawnPos(); }

    @Override public MinecraftServer getServer() { return server; }

    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
}
