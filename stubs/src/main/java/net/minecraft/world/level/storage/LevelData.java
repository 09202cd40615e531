// Stand-in for Minecraft's LevelData: what a level knows of the saved world.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface LevelData {
    BlockPos getSpawnPos();
}
