// Stand-in for Minecraft's ChunkGenerator: its biome source, and the structure search used by /locate.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public abstract class ChunkGenerator {
    private final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    public BiomeSource getBiomeSource() { return biomeSource; }

    /**
     * The nearest start of one of the structures, searched in the structure-set grid cells around
     * pos; a structure can only start where one of its biomes occurs in this generator.
     */
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures,
                                                                    BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        // searchRadius and skipKnownStructures are ignored: for each matching structure set, only
        // the 3 by 3 block of spacing-sized cells around pos is tried, one start per cell.
        // Minecraft searches outward up to the radius instead.
        Pair<BlockPos, Holder<Structure>> best = null;
        long bestDist = Long.MAX_VALUE;
        for (Holder<Structure> structure : structures) {
            if (structure.value().biomes().stream().noneMatch(biomeSource.possibleBiomes()::contains)) continue;
            for (Holder<StructureSet> set : level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET).holders().toList()) {
                if (set.value().structures().stream().noneMatch(e -> e.structure().value() == structure.value())) continue;
                int spacing = set.value().spacing();
                int cellX = Math.floorDiv(pos.getX() >> 4, spacing), cellZ = Math.floorDiv(pos.getZ() >> 4, spacing);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        RandomSource random = RandomSource.create(level.getSeed() + set.value().salt()
                                + 341873128712L * (cellX + dx) + 132897987541L * (cellZ + dz));
                        BlockPos start = new BlockPos(((cellX + dx) * spacing + random.nextInt(spacing)) * 16 + 8, 64,
                                ((cellZ + dz) * spacing + random.nextInt(spacing)) * 16 + 8);
                        long ddx = start.getX() - pos.getX(), ddz = start.getZ() - pos.getZ();
                        if (ddx * ddx + ddz * ddz < bestDist) {
                            bestDist = ddx * ddx + ddz * ddz;
                            best = Pair.of(start, structure);
                        }
                    }
                }
            }
        }
        return best;
    }
}
