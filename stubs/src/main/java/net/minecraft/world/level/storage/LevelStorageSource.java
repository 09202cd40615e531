// Stand-in for Minecraft's LevelStorageSource: the save folder access handed to the chunk cache.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

public class LevelStorageSource {
    public record LevelStorageAccess(Path levelDirectory) {}
}
