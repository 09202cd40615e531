// Stand-in for Minecraft's WorldGenRegion: the part of a server level that features are placed into.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }

    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) { return level.setBlock(pos, state, flags); }
}
