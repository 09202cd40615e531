// Stand-in for Minecraft's Level: a dimension's blocks, type and data.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelData;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionType;
    private final LevelData levelData;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, Holder<DimensionType> dimensionType, LevelData levelData) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.levelData = levelData;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public Holder<DimensionType> dimensionTypeRegistration() { return dimensionType; }
    public DimensionType dimensionType() { return dimensionType.value(); }
    public LevelData getLevelData() { return levelData; }
    public boolean isClientSide() { return false; }

    public abstract MinecraftServer getServer();

    public abstract RegistryAccess registryAccess();

    /**
     * Unset positions read as air, with no chunks and no height limit behind them.
     */
    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace("air")).defaultBlockState();
    }

    /**
     * Ignores the flags and always returns true; Minecraft's setBlock uses the flags for updates
     * and returns false outside the build height, for example.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos, state);
        return true;
    }
}
