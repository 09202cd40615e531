// Stand-in for Minecraft's PrimaryLevelData: the saved world's data (seed options and spawn), read
// from and written to world/level.dat (JSON here).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.WorldOptions;

public class PrimaryLevelData implements LevelData {
    private final WorldOptions worldOptions;
    private final BlockPos spawnPos;

    public PrimaryLevelData(WorldOptions worldOptions, BlockPos spawnPos) {
        this.worldOptions = worldOptions;
        this.spawnPos = spawnPos;
    }

    public WorldOptions worldGenOptions() { return worldOptions; }

    @Override public BlockPos getSpawnPos() { return spawnPos; }

    /** Reads world/level.dat, or starts a new world with the given seed when there is none. */
    public static PrimaryLevelData load(Path file, long newWorldSeed) throws IOException {
        // A new world's spawn is fixed at 0, 64, 0 here, while Minecraft picks the spawn by
        // searching the generated terrain.
        if (!Files.exists(file)) return new PrimaryLevelData(new WorldOptions(newWorldSeed, true, false), new BlockPos(0, 64, 0));
        JsonObject o = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        return new PrimaryLevelData(new WorldOptions(o.get("seed").getAsLong(), o.get("generate_features").getAsBoolean(),
                o.get("bonus_chest").getAsBoolean()),
                new BlockPos(o.get("SpawnX").getAsInt(), o.get("SpawnY").getAsInt(), o.get("SpawnZ").getAsInt()));
    }

    public void save(Path file) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("seed", worldOptions.seed());
        o.addProperty("generate_features", worldOptions.generateStructures());
        o.addProperty("bonus_chest", worldOptions.generateBonusChest());
        o.addProperty("SpawnX", spawnPos.getX());
        o.addProperty("SpawnY", spawnPos.getY());
        o.addProperty("SpawnZ", spawnPos.getZ());
        Files.createDirectories(file.getParent());
        Files.writeString(file, o.toString());
    }
}
