// Stand-in for Minecraft's DerivedLevelData: the level data of a non-overworld level, read through
// the primary one.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public record DerivedLevelData(PrimaryLevelData wrapped) implements LevelData {
    @Override public BlockPos getSpawnPos() { return wrapped.getSpawnPos(); }
}
