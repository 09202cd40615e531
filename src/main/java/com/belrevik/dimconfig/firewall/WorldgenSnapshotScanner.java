/*
 * Works out which non-vanilla namespaces feed each loaded dimension, and writes a snapshot of the
 * worldgen data those dimensions use under configDir/terrain-snapshot. scan runs four stages in a
 * fixed order. First, registry walks fill the per-dimension namespace sets, seeds and
 * noise-settings keys. Second, terrain pinning writes each dimension's JSON and, when at least one
 * pin was written, the shared biome-preset and noise-settings folders. Third, a live pass encodes
 * biomes, features, dimension types and level stems per dimension, then whole registries. Last,
 * noise-settings keys are reconciled. Most failures are caught and logged, and counted where the
 * result has a counter.
 */
package com.belrevik.dimconfig.firewall;

import com.belrevik.dimconfig.mixin.worldgen.FeaturePoolElementAccessor;
import com.belrevik.dimconfig.mixin.worldgen.ListPoolElementAccessor;
import com.belrevik.dimconfig.mixin.worldgen.SinglePoolElementAccessor;
import com.mojang.datafixers.util.Either;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.VanillaPackResources;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pools.FeaturePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.ListPoolElement;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

import org.slf4j.Logger;

/**
 * Scans the live server state (first-pass + live pass) to gather per-dimension
 * metadata and terrain files used by the snapshot to pin worldgen content.
 */
public final class WorldgenSnapshotScanner {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Namespaces treated as vanilla or shared. They are left out of the namespace sets, the pool
     * injectors and the global counts, and out of the structure, structure-set and template-pool
     * output.
     */
    private static final Set<String> SKIP_NAMESPACES = Set.of("minecraft", "c");

    private WorldgenSnapshotScanner() {}

    /**
     * Per-dimension counters from the live recursive worldgen pass.
     */
    public record LiveSnapshotStats(
            int biomes,
            @Nullable String noiseSettingsId,
            int placedFeatures,
            int configuredFeatures,
            int failures,
            boolean dimensionTypeCaptured,
            boolean levelStemCaptured
    ) {
        /**
         * Stands for a dimension where nothing was captured.
         */
        public static final LiveSnapshotStats EMPTY =
                new LiveSnapshotStats(0, null, 0, 0, 0, false, false);
    }

    /**
     * Mutable counterpart of LiveSnapshotStats. Pass 5a creates one per dimension and freezes it
     * with build() once that dimension is finished.
     */
    private static final class StatsBuilder {
        /**
         * Lambdas in pass 5a can increment these fields because only the builder reference has to
         * be effectively final.
         */
        int biomes, placedFeatures, configuredFeatures, failures;
        String noiseSettingsId;
        boolean dimensionTypeCaptured;
        boolean levelStemCaptured;

        LiveSnapshotStats build() {
            return new LiveSnapshotStats(biomes, noiseSettingsId,
                    placedFeatures, configuredFeatures, failures,
                    dimensionTypeCaptured, levelStemCaptured);
        }
    }

    /** Immutable result of a single-pass scan with live worldgen capture. */
    public record SnapshotResult(
            Map<ResourceKey<Level>, Set<String>> modNamespacesByDim,
            /** Terrain JSON pin file per loaded dimension. */
            Map<ResourceKey<Level>, Path> pinnedTerrainFiles,
            /** Namespaces that inject into {@code minecraft:} template pool elements. */
            Set<String> poolInjectors,
            /** Per-dim terrain source: mod ID, "vanilla", "not found" or "write-error". */
            Map<ResourceKey<Level>, String> terrainPinnedFrom,
            /** Per-dim counters from the live recursive worldgen pass. */
            Map<ResourceKey<Level>, LiveSnapshotStats> liveStatsByDim,
            /** Per-dim world seed. */
            Map<ResourceKey<Level>, Long> seedsByDim,
            /** Per-dim noise settings key string (e.g. "minecraft:overworld"), or absent. */
            Map<ResourceKey<Level>, String> noiseSettingsByDim,
            /** Count of non-minecraft-namespace density functions written to shared dirs. */
            int globalDensityFunctions,
            /** Count of non-minecraft-namespace noise parameters written to shared dirs. */
            int globalNoiseParams,
            /** Count of non-minecraft-namespace structures written to shared dirs. */
            int globalStructures,
            /** Count of non-minecraft-namespace structure sets written to shared dirs. */
            int globalStructureSets,
            /** Count of non-minecraft-namespace template pools written to shared dirs. */
            int globalTemplatePools,
            /** Number of codec serialization failures in the global pass. */
            int globalCodecFailures
    ) {}

    /**
     * Runs the single-pass scan and returns a {@link SnapshotResult}.
     *
     * @param server    the running server
     * @param configDir dimconfig config directory — used to write terrain-snapshot/
     */
    public static SnapshotResult scan(MinecraftServer server, Path configDir) {

        // ── 1. Registry iteration ─────────────────────────────────────────────

        Map<ResourceKey<Level>, Set<String>> modNamespacesByDim = new LinkedHashMap<>();
        // The keyed biomes each dimension can produce. Only the structure-set scan reads it, to
        // decide which dimensions a set can reach.
        Map<ResourceKey<Level>, Set<ResourceKey<Biome>>> dimBiomeKeys =
                new LinkedHashMap<>();
        Map<ResourceKey<Level>, Long> seedsByDim = new LinkedHashMap<>();
        Map<ResourceKey<Level>, String> noiseSettingsByDim = new LinkedHashMap<>();

        // First walk over the levels. It must run before the structure-set scan, which expects a
        // namespace set and a biome-key set to exist for every dimension.
        for (ServerLevel level : server.getAllLevels()) {
            ResourceKey<Level> dimKey = level.dimension();
            // TreeSet keeps each dimension's namespaces unique and sorted.
            modNamespacesByDim.put(dimKey, new TreeSet<>());
            seedsByDim.put(dimKey, level.getSeed());

            var gen = level.getChunkSource().getGenerator();
            if (gen instanceof NoiseBasedChunkGenerator noiseGen) {
                // Recorded only when the settings holder has a key; section 4 later fills in or
                // overrides this from the live pass.
                noiseGen.generatorSettings().unwrapKey().ifPresent(k -> {
                    String noiseId = k.location().toString();
                    noiseSettingsByDim.put(dimKey, noiseId);
                });
            }

            // flatMap over the Optional stream drops holders without a key, so direct biomes never
            // appear in this set.
            Set<ResourceKey<Biome>> keys =
                    level.getChunkSource().getGenerator().getBiomeSource()
                            .possibleBiomes()
                            .stream()
                            .flatMap(h -> h.unwrapKey().stream())
                            .collect(Collectors.toSet());
            dimBiomeKeys.put(dimKey, keys);
        }

        for (ServerLevel level : server.getAllLevels()) {
            ResourceKey<Level> dimKey = level.dimension();
            // Never null here, because the loop above created an entry for every level returned by
            // getAllLevels.
            Set<String> namespaces = modNamespacesByDim.get(dimKey);
            var biomeSource = level.getChunkSource().getGenerator().getBiomeSource();

            // A dimension picks up a namespace if a biome it can produce, or any placed feature in
            // such a biome, has a key outside SKIP_NAMESPACES.
            for (Holder<Biome> biomeHolder : biomeSource.possibleBiomes()) {
                biomeHolder.unwrapKey().ifPresent(k -> {
                    String ns = k.location().getNamespace();
                    if (!SKIP_NAMESPACES.contains(ns)) namespaces.add(ns);
                });

                Biome biome = biomeHolder.value();
                var genSettings = biome.getGenerationSettings();
                // Each HolderSet is one generation step; only keyed placed features add a
                // namespace.
                for (HolderSet<PlacedFeature> step : genSettings.features()) {
                    for (Holder<PlacedFeature> pfHolder : step) {
                        pfHolder.unwrapKey().ifPresent(k -> {
                            String ns = k.location().getNamespace();
                            if (!SKIP_NAMESPACES.contains(ns)) namespaces.add(ns);
                        });
                    }
                }
            }
        }

        // The outer catch handles a failed registry lookup; the inner catch lets one bad structure
        // entry be skipped without losing the rest of its set.
        try {
            var structureSetRegistry = server.registryAccess()
                    .registryOrThrow(Registries.STRUCTURE_SET);
            structureSetRegistry.holders().forEach(setHolder -> {
                String setNs = setHolder.key().location().getNamespace();
                // Returning from the forEach lambda moves on to the next set.
                if (SKIP_NAMESPACES.contains(setNs)) return;

                var setEntries = setHolder.value().structures();
                for (var entry : setEntries) {
                    try {
                        Structure struct = entry.structure().value();
                        HolderSet<Biome> requiredBiomes =
                                struct.biomes();

                        // Every dimension is checked for every structure. For example, if set
                        // mymod:towers holds a structure that needs biome mymod:dunes, each
                        // dimension whose possible biomes include mymod:dunes gains "mymod".
                        dimBiomeKeys.forEach((dimKey, keys) -> {
                            for (Holder<Biome> required : requiredBiomes) {
                                // A required biome without a key maps to false, so it can never
                                // link a set to a dimension.
                                if (required.unwrapKey().map(keys::contains).orElse(false)) {
                                    modNamespacesByDim.get(dimKey).add(setNs);
                                    // Leaves only the inner biome loop after the first match; the
                                    // forEach still goes on to the next dimension.
                                    break;
                                }
                            }
                        });
                    } catch (Throwable t) {
                        LOGGER.warn("[dimconfig snapshot] Skipping structure entry in set {}: {}",
                                setHolder.key().location(), t.getMessage());
                    }
                }
            });
        } catch (Throwable e) {
            LOGGER.warn("[dimconfig snapshot] Failed to scan structure sets: {}", e.getMessage());
        }

        Set<String> poolInjectors = new TreeSet<>();
        try {
            var poolRegistry = server.registryAccess()
                    .registryOrThrow(Registries.TEMPLATE_POOL);
            poolRegistry.holders().forEach(poolHolder -> {
                // Only minecraft pools are read, so poolInjectors holds the other namespaces whose
                // elements sit inside vanilla pools.
                if (!poolHolder.key().location().getNamespace().equals("minecraft")) return;
                StructureTemplatePool pool = poolHolder.value();
                // The element order and any repeats do not matter, since the results go into a
                // set; the fixed seed keeps the call repeatable.
                List<StructurePoolElement> elements = pool.getShuffledTemplates(
                        RandomSource.create(42L));
                for (StructurePoolElement element : elements) {
                    collectPoolElementNamespaces(element, poolInjectors);
                }
            });
        } catch (Throwable e) {
            LOGGER.warn("[dimconfig snapshot] Failed to scan template pools: {}", e.getMessage());
        }

        // ── 2. Terrain pinning ────────────────────────────────────────────────

        Map<ResourceKey<Level>, Path> pinnedTerrainFiles = new LinkedHashMap<>();
        Map<ResourceKey<Level>, String> terrainPinnedFrom = new LinkedHashMap<>();
        // Pins, shared worldgen folders and live-pass files all live under this one directory.
        Path snapshotDir = configDir.resolve("terrain-snapshot");

        for (ServerLevel level : server.getAllLevels()) {
            ResourceKey<Level> dimKey = level.dimension();

            byte[] bytes;
            String source;
            ResourceLocation dimLoc = dimKey.location();

            // A mod that ModJarScanner reports as providing the dimension JSON takes priority over
            // the vanilla classpath lookup.
            Optional<String> maybeModId = ModJarScanner.findDimJsonModId(dimKey);
            if (maybeModId.isPresent()) {
                source = maybeModId.get();
                // The mod ID joins the namespace set before its bytes are read, so it stays there
                // even if the read below falls back to vanilla.
                modNamespacesByDim.get(dimKey).add(source);
                Optional<byte[]> modBytes = ModJarScanner.readDimJson(dimKey);
                if (modBytes.isPresent()) {
                    bytes = modBytes.get();
                } else {
                    LOGGER.warn("[dimconfig snapshot] findDimJsonModId found '{}' but readDimJson returned empty for {} — falling back to vanilla", source, dimLoc);
                    // The source is reset, so terrainPinnedFrom shows "vanilla" even though a mod
                    // was found.
                    bytes = readVanillaBytes(dimLoc);
                    source = "vanilla";
                }
            } else {
                bytes = readVanillaBytes(dimLoc);
                source = "vanilla";
            }

            // readVanillaBytes returns null when no resource exists or reading fails; both cases
            // are recorded as "not found" and no pin is written.
            if (bytes == null) {
                LOGGER.warn("[dimconfig snapshot] No terrain JSON available for {} — skipping terrain pin", dimLoc);
                terrainPinnedFrom.put(dimKey, "not found");
                continue;
            }

            Path pinDir = snapshotDir.resolve(dimLoc.getNamespace());
            // For example, minecraft:the_nether becomes
            // terrain-snapshot/minecraft/the_nether.json. These pins sit directly under the
            // namespace folder, apart from the registry-named subfolders that writeSnapshotFile
            // uses.
            Path pinFile = pinDir.resolve(dimLoc.getPath() + ".json");
            try {
                Files.createDirectories(pinDir);
                Files.write(pinFile, bytes);
                // pinnedTerrainFiles holds only successful writes. terrainPinnedFrom gets one of a
                // mod ID, "vanilla", "not found" or "write-error" for each dimension processed
                // here.
                pinnedTerrainFiles.put(dimKey, pinFile);
                terrainPinnedFrom.put(dimKey, source);
                LOGGER.info("[dimconfig snapshot] Terrain pinned for {} from: {}", dimLoc, source);
            } catch (IOException e) {
                LOGGER.error("[dimconfig snapshot] Failed to write terrain pin file for {}: {}", dimLoc, e.getMessage());
                terrainPinnedFrom.put(dimKey, "write-error");
            }
        }

        // If no dimension pin was written (for example, every write failed), the shared
        // biome-preset and noise-settings folders are not captured.
        if (!pinnedTerrainFiles.isEmpty()) {
            captureSharedWorldgenDir(snapshotDir, "multi_noise_biome_source_parameter_list", "Biome preset");
            captureSharedWorldgenDir(snapshotDir, "noise_settings", "Noise settings");
        }

        // ── 3. Live worldgen scan ─────────────────────────────────────────────

        Map<ResourceKey<Level>, LiveSnapshotStats> liveStatsByDim = new LinkedHashMap<>();
        // The counters are declared outside the try, so any values reached before an unexpected
        // failure are still returned.
        int globalDensityFunctions = 0;
        int globalNoiseParams = 0;
        int globalStructures = 0;
        int globalStructureSets = 0;
        int globalTemplatePools = 0;
        int globalCodecFailures = 0;

        try {
            // One serializer is shared by every step of pass 5. If building it throws, the outer
            // catch skips the whole live scan, and liveStatsByDim stays empty.
            var serializer = new CodecSnapshotSerializer(server);

            // Track globally-serialized IDs to avoid duplicates across dimensions.
            Set<ResourceLocation> writtenBiomes = new HashSet<>();
            // These sets outlive the per-dimension loop. A feature written for one dimension is
            // skipped for later ones.
            Set<ResourceLocation> writtenPlacedFeatures = new HashSet<>();
            Set<ResourceLocation> writtenConfiguredFeatures = new HashSet<>();

            // ── Pass 5a: Per-dimension — biomes, noise settings, features, dim type, level stem ─
            for (ServerLevel level : server.getAllLevels()) {
                ResourceKey<Level> dimKey = level.dimension();
                // Created fresh for each dimension, so the failure counts are per dimension while
                // the dedup sets above are shared.
                StatsBuilder stats = new StatsBuilder();
                ChunkGenerator gen = level.getChunkSource().getGenerator();
                BiomeSource biomeSource = gen.getBiomeSource();

                // 1. All possible biomes
                for (Holder<Biome> biomeHolder :
                        biomeSource.possibleBiomes()) {
                    biomeHolder.unwrapKey().ifPresent(k -> {
                        ResourceLocation biomeId = k.location();
                        // add returns false for an ID that an earlier dimension already wrote.
                        // Each biome is therefore encoded once and counted only in the first
                        // dimension visited that lists it. For example, if two dimensions both
                        // list minecraft:plains, only the first one's count includes it.
                        if (!writtenBiomes.add(biomeId)) return;
                        byte[] bytes = serializer.serialize(
                                Biome.DIRECT_CODEC,
                                biomeHolder.value(), biomeId);
                        if (bytes != null) {
                            writeSnapshotFile(snapshotDir, biomeId, "worldgen/biome", bytes);
                            // A null result from serialize counts as a failure; a failed file
                            // write inside writeSnapshotFile is only logged, so the count still
                            // goes up.
                            stats.biomes++;
                        } else {
                            stats.failures++;
                        }
                    });
                }

                // 2. Noise settings (terrain, router, surface rules)
                if (gen instanceof NoiseBasedChunkGenerator noiseGen) {
                    Holder<NoiseGeneratorSettings> settingsHolder =
                            noiseGen.generatorSettings();
                    // Noise settings are not deduplicated. Two dimensions with the same settings
                    // key each encode and write the same file path, and each records the ID.
                    settingsHolder.unwrapKey().ifPresent(k -> {
                        ResourceLocation settingsId = k.location();
                        byte[] bytes = serializer.serialize(
                                NoiseGeneratorSettings.DIRECT_CODEC,
                                settingsHolder.value(), settingsId);
                        if (bytes != null) {
                            writeSnapshotFile(snapshotDir, settingsId, "worldgen/noise_settings", bytes);
                            // Set only on success, so section 4 sees null for this dimension when
                            // encoding failed or the holder had no key.
                            stats.noiseSettingsId = settingsId.toString();
                        } else {
                            stats.failures++;
                        }
                    });
                }

                // 3. All possible biomes' placed features (deduped)
                for (Holder<Biome> biomeHolder :
                        biomeSource.possibleBiomes()) {
                    Biome biome = biomeHolder.value();
                    var genSettings = biome.getGenerationSettings();
                    for (HolderSet<PlacedFeature> step : genSettings.features()) {
                        for (Holder<PlacedFeature> pfHolder : step) {
                            pfHolder.unwrapKey().ifPresent(pfKey -> {
                                ResourceLocation pfId = pfKey.location();
                                // Returning here also skips this placed feature's configured
                                // feature, so configured features are reached only on the first
                                // sighting of a placed feature that uses them.
                                if (!writtenPlacedFeatures.add(pfId)) return;
                                byte[] pfBytes = serializer.serialize(
                                        PlacedFeature.DIRECT_CODEC,
                                        pfHolder.value(), pfId);
                                if (pfBytes != null) {
                                    writeSnapshotFile(snapshotDir, pfId, "worldgen/placed_feature", pfBytes);
                                    stats.placedFeatures++;
                                } else {
                                    stats.failures++;
                                }

                                // Configured feature from this placed feature
                                Holder<ConfiguredFeature<?, ?>> cfHolder =
                                        pfHolder.value().feature();
                                // Tried even when the placed feature above failed to encode;
                                // configured-feature holders without a key are skipped.
                                cfHolder.unwrapKey().ifPresent(cfKey -> {
                                    ResourceLocation cfId = cfKey.location();
                                    // Deduplicated separately, since several placed features can
                                    // share one configured feature; it is counted in the dimension
                                    // that reaches it first.
                                    if (!writtenConfiguredFeatures.add(cfId)) return;
                                    byte[] cfBytes = serializer.serialize(
                                            ConfiguredFeature.DIRECT_CODEC,
                                            cfHolder.value(), cfId);
                                    if (cfBytes != null) {
                                        writeSnapshotFile(snapshotDir, cfId, "worldgen/configured_feature", cfBytes);
                                        stats.configuredFeatures++;
                                    } else {
                                        stats.failures++;
                                    }
                                });
                            });
                        }
                    }
                }

                // 4. Dimension type
                level.dimensionTypeRegistration().unwrapKey().ifPresent(k -> {
                    // Written under dimension_type only when the level's type holder has a key; no
                    // failure is counted when it lacks one.
                    ResourceLocation dtId = k.location();
                    byte[] bytes = serializer.serialize(
                            DimensionType.DIRECT_CODEC,
                            level.dimensionType(), dtId);
                    if (bytes != null) {
                        writeSnapshotFile(snapshotDir, dtId, "dimension_type", bytes);
                        stats.dimensionTypeCaptured = true;
                    } else {
                        stats.failures++;
                    }
                });

                // 5. Level stem / dimension entry
                try {
                    // The stem key reuses the level's own location, so a stem is found only when
                    // it shares the dimension's ID.
                    var stemRegistry = server.registryAccess().registryOrThrow(Registries.LEVEL_STEM);
                    ResourceKey<LevelStem> stemKey = ResourceKey.create(
                            Registries.LEVEL_STEM, dimKey.location());
                    // A missing stem returns null rather than throwing, and is logged at debug
                    // without counting a failure.
                    LevelStem stem = stemRegistry.get(stemKey);
                    if (stem != null) {
                        // The stem is written to the "dimension" folder of its namespace, e.g.
                        // snapshotDir/minecraft/dimension/overworld.json, separate from the
                        // terrain pin written earlier.
                        byte[] bytes = serializer.serialize(LevelStem.CODEC, stem, dimKey.location());
                        if (bytes != null) {
                            writeSnapshotFile(snapshotDir, dimKey.location(), "dimension", bytes);
                            stats.levelStemCaptured = true;
                        } else {
                            stats.failures++;
                        }
                    } else {
                        LOGGER.debug("[dimconfig snapshot] LevelStem not found in registry for {}", dimKey.location());
                    }
                } catch (Exception e) {
                    LOGGER.warn("[dimconfig snapshot] Failed LevelStem serialization for {}: {}",
                            dimKey.location(), e.getMessage());
                    // Unlike the other steps, this block counts a thrown exception as a failure
                    // and goes on to the next stage of this dimension.
                    stats.failures++;
                }

                // Recorded for every dimension that gets this far, even if every step failed, so
                // section 4 sees an entry for it.
                liveStatsByDim.put(dimKey, stats.build());
                LOGGER.info("[dimconfig snapshot] Pass 5 (per-dim) complete for {}: {}B NS={} {}PF {}CF {}fail",
                        dimKey.location(), stats.biomes, stats.noiseSettingsId,
                        stats.placedFeatures, stats.configuredFeatures, stats.failures);
            }

            // ── Pass 5b: Global — density functions, noise params, structures, etc ─

            try {
                var dfRegistry = server.registryAccess()
                        .registryOrThrow(Registries.DENSITY_FUNCTION);
                // Every density function is written, vanilla included, but only those outside
                // SKIP_NAMESPACES are counted. For example, 40 entries with 3 mod-namespaced ones
                // write 40 files and add 3.
                Map<ResourceLocation, byte[]> results = serializer.serializeFiltered(
                        dfRegistry, DensityFunction.DIRECT_CODEC, k -> true);
                for (Map.Entry<ResourceLocation, byte[]> e : results.entrySet()) {
                    writeSnapshotFile(snapshotDir, e.getKey(), "worldgen/density_function", e.getValue());
                    if (!SKIP_NAMESPACES.contains(e.getKey().getNamespace())) {
                        globalDensityFunctions++;
                    }
                }
            } catch (Throwable e) {
                LOGGER.warn("[dimconfig snapshot] Failed to serialize density functions: {}", e.getMessage());
                // One failure per registry category that throws, however many entries it held; the
                // next category still runs.
                globalCodecFailures++;
            }

            try {
                var npRegistry = server.registryAccess()
                        .registryOrThrow(Registries.NOISE);
                // Same as density functions: every entry is written, and only entries outside
                // SKIP_NAMESPACES are counted.
                Map<ResourceLocation, byte[]> results = serializer.serializeFiltered(
                        npRegistry, NormalNoise.NoiseParameters.DIRECT_CODEC, k -> true);
                for (Map.Entry<ResourceLocation, byte[]> e : results.entrySet()) {
                    writeSnapshotFile(snapshotDir, e.getKey(), "worldgen/noise", e.getValue());
                    if (!SKIP_NAMESPACES.contains(e.getKey().getNamespace())) {
                        globalNoiseParams++;
                    }
                }
            } catch (Throwable e) {
                LOGGER.warn("[dimconfig snapshot] Failed to serialize noise parameters: {}", e.getMessage());
                globalCodecFailures++;
            }

            try {
                var structRegistry = server.registryAccess()
                        .registryOrThrow(Registries.STRUCTURE);
                Map<ResourceLocation, byte[]> results = serializer.serializeFiltered(
                        structRegistry, Structure.DIRECT_CODEC,
                        k -> !SKIP_NAMESPACES.contains(k.location().getNamespace()));
                for (Map.Entry<ResourceLocation, byte[]> e : results.entrySet()) {
                    writeSnapshotFile(snapshotDir, e.getKey(), "worldgen/structure", e.getValue());
                    globalStructures++;
                }
            } catch (Throwable e) {
                LOGGER.warn("[dimconfig snapshot] Failed to serialize structures: {}", e.getMessage());
                globalCodecFailures++;
            }

            try {
                var ssRegistry = server.registryAccess()
                        .registryOrThrow(Registries.STRUCTURE_SET);
                Map<ResourceLocation, byte[]> results = serializer.serializeFiltered(
                        ssRegistry, StructureSet.DIRECT_CODEC,
                        k -> !SKIP_NAMESPACES.contains(k.location().getNamespace()));
                for (Map.Entry<ResourceLocation, byte[]> e : results.entrySet()) {
                    writeSnapshotFile(snapshotDir, e.getKey(), "worldgen/structure_set", e.getValue());
                    globalStructureSets++;
                }
            } catch (Throwable e) {
                LOGGER.warn("[dimconfig snapshot] Failed to serialize structure sets: {}", e.getMessage());
                globalCodecFailures++;
            }

            try {
                var tpRegistry = server.registryAccess()
                        .registryOrThrow(Registries.TEMPLATE_POOL);
                Map<ResourceLocation, byte[]> results = serializer.serializeFiltered(
                        tpRegistry, StructureTemplatePool.DIRECT_CODEC,
                        k -> !SKIP_NAMESPACES.contains(k.location().getNamespace()));
                for (Map.Entry<ResourceLocation, byte[]> e : results.entrySet()) {
                    writeSnapshotFile(snapshotDir, e.getKey(), "worldgen/template_pool", e.getValue());
                    globalTemplatePools++;
                }
            } catch (Throwable e) {
                LOGGER.warn("[dimconfig snapshot] Failed to serialize template pools: {}", e.getMessage());
                globalCodecFailures++;
            }

            LOGGER.info("[dimconfig snapshot] Pass 5 (global) complete: {}DF {}NP {}ST {}SS {}TP {}fail",
                    globalDensityFunctions, globalNoiseParams, globalStructures,
                    globalStructureSets, globalTemplatePools, globalCodecFailures);

        } catch (Throwable e) {
            // When this fires, liveStatsByDim holds only the dimensions finished before the throw.
            LOGGER.error("[dimconfig snapshot] Pass 5 failed unexpectedly: {}", e.getMessage(), e);
        }

        // ── 4. Noise-settings key validation ─────────────────────────────────

        for (Map.Entry<ResourceKey<Level>, LiveSnapshotStats> entry : liveStatsByDim.entrySet()) {
            ResourceKey<Level> dimKey = entry.getKey();
            LiveSnapshotStats stats = entry.getValue();
            // Null when the live pass did not encode this dimension's noise settings; the
            // first-pass value, if any, is then kept.
            String liveKey = stats.noiseSettingsId();
            String firstPassKey = noiseSettingsByDim.get(dimKey);

            // The live value wins whenever it exists and differs from the first pass, or when the
            // first pass found none. Dimensions missing from liveStatsByDim are never revisited
            // here.
            if (liveKey != null && firstPassKey != null && !liveKey.equals(firstPassKey)) {
                LOGGER.warn("[dimconfig snapshot] Noise settings mismatch for {}: first-pass='{}', live='{}' — using live value for snapshot output",
                        dimKey.location(), firstPassKey, liveKey);
                noiseSettingsByDim.put(dimKey, liveKey);
            } else if (liveKey != null && firstPassKey == null) {
                LOGGER.warn("[dimconfig snapshot] Noise settings for {} detected in live scan but missing from first-pass (Holder.unwrapKey() returned empty?) — using live value '{}'",
                        dimKey.location(), liveKey);
                noiseSettingsByDim.put(dimKey, liveKey);
            }
        }

        // unmodifiableMap wraps the maps built above as views; the TreeSets inside
        // modNamespacesByDim are not wrapped themselves.
        return new SnapshotResult(
                Collections.unmodifiableMap(modNamespacesByDim),
                Collections.unmodifiableMap(pinnedTerrainFiles),
                Collections.unmodifiableSet(poolInjectors),
                Collections.unmodifiableMap(terrainPinnedFrom),
                Collections.unmodifiableMap(liveStatsByDim),
                Collections.unmodifiableMap(seedsByDim),
                Collections.unmodifiableMap(noiseSettingsByDim),
                globalDensityFunctions,
                globalNoiseParams,
                globalStructures,
                globalStructureSets,
                globalTemplatePools,
                globalCodecFailures
        );
    }

    /**
     * Helper: write a snapshot file at the standard directory layout.
     * {@code terrain-snapshot/{namespace}/{registryDir}/{path}.json}
     */
    private static void writeSnapshotFile(Path snapshotDir, ResourceLocation id,
                                          String registryDir, byte[] data) {
        // For example, minecraft:plains with "worldgen/biome" becomes
        // snapshotDir/minecraft/worldgen/biome/plains.json. An ID path with slashes produces
        // nested folders, which createDirectories on the parent creates.
        Path file = snapshotDir.resolve(id.getNamespace())
                .resolve(registryDir)
                .resolve(id.getPath() + ".json");
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, data);
        } catch (IOException e) {
            // Failures are only logged, and the caller carries on as if the file were written.
            LOGGER.error("[dimconfig snapshot] Failed to write snapshot file {}: {}", file, e.getMessage());
        }
    }

    /**
     * Adds the namespaces of the templates and features behind a pool element to out. List
     * elements are walked recursively. A single element contributes only when its template is the
     * Left location, not an inline StructureTemplate. A feature element contributes only when its
     * feature holder has a key. Other element types add nothing.
     */
    private static void collectPoolElementNamespaces(StructurePoolElement element, Set<String> out) {
        if (element instanceof SinglePoolElement spe) {
            Either<ResourceLocation, StructureTemplate> tmpl =
                    ((SinglePoolElementAccessor) spe).dimconfig$getTemplate();
            tmpl.left().ifPresent(rl -> {
                String ns = rl.getNamespace();
                if (!SKIP_NAMESPACES.contains(ns)) out.add(ns);
            });
        } else if (element instanceof ListPoolElement lpe) {
            // Recursion handles lists nested inside lists, down to single or feature elements.
            for (StructurePoolElement inner :
                    ((ListPoolElementAccessor) lpe).dimconfig$getElements()) {
                collectPoolElementNamespaces(inner, out);
            }
        } else if (element instanceof FeaturePoolElement fpe) {
            ((FeaturePoolElementAccessor) fpe).dimconfig$getFeature()
                    .unwrapKey()
                    .map(k -> k.location().getNamespace())
                    .filter(ns -> !SKIP_NAMESPACES.contains(ns))
                    .ifPresent(out::add);
        }
    }

    /**
     * Scans all loaded mods for files in {@code data/minecraft/worldgen/{subdir}/}
     * and pins them into {@code terrain-snapshot/worldgen/{subdir}/}. Falls back to the
     * vanilla classpath for {@code overworld} if no mod provides it.
     *
     * <p>Structured as two phases — mod-jar scan populates a {@code captured} map,
     * then one writer loop flushes to disk. Scan order is alphabetical by mod ID
     * so the last provider wins deterministically when multiple mods ship the
     * same filename. The {@code label} parameter is only used in the per-file pin
     * log message.
     */
    private static void captureSharedWorldgenDir(
            Path snapshotDir, String subdir, String label) {

        // Output goes to snapshotDir/worldgen/subdir, shared by all dimensions rather than split
        // by namespace.
        Path outDir = snapshotDir.resolve("worldgen").resolve(subdir);
        Map<String, byte[]> captured = new LinkedHashMap<>();
        Map<String, String> sources = new LinkedHashMap<>();

        // Mods are sorted by ID, so a file name shipped by several mods ends up with the bytes of
        // the mod whose ID sorts last. For example, mods "alpha" and "zeta" both shipping
        // overworld.json leave zeta's copy.
        List<IModInfo> sortedMods = ModList.get().getMods().stream()
                .sorted(Comparator.comparing(m -> m.getModId()))
                .toList();
        String dirRelPath = "data/minecraft/worldgen/" + subdir;
        for (IModInfo modInfo : sortedMods) {
            try {
                // An exception while resolving a mod's root or listing its folder is caught below
                // and skips only that mod.
                Path root = modInfo.getOwningFile().getFile().getSecureJar().getRootPath();
                Path dir = root.resolve(dirRelPath);
                if (!Files.isDirectory(dir)) {
                    continue;
                }
                // Files.list reads only direct children, so JSON files in deeper subfolders are
                // ignored; try-with-resources closes the listing.
                try (Stream<Path> s = Files.list(dir)) {
                    s.filter(p -> Files.isRegularFile(p))
                            .filter(p -> p.getFileName().toString().endsWith(".json"))
                            .forEach(p -> {
                                String name = p.getFileName().toString();
                                // Removes the ".json" suffix, so "overworld.json" becomes key
                                // "overworld".
                                String key  = name.substring(0, name.length() - ".json".length());
                                try {
                                    // readAllBytes runs before either put, so a read error leaves
                                    // both maps unchanged. Replacing an existing key keeps its
                                    // first insertion position in the LinkedHashMap.
                                    captured.put(key, Files.readAllBytes(p));
                                    sources.put(key, modInfo.getModId());
                                } catch (IOException e) {
                                    LOGGER.debug("[dimconfig snapshot] Error reading {}/{} from mod '{}': {}",
                                            subdir, key, modInfo.getModId(), e.getMessage());
                                }
                            });
                }
            } catch (Exception e) {
                LOGGER.debug("[dimconfig snapshot] Skipping mod '{}' in {} scan: {}",
                        modInfo.getModId(), subdir, e.getMessage());
            }
        }

        // Only overworld has a vanilla fallback, and only when no mod shipped it; every other file
        // comes from mods alone.
        if (!captured.containsKey("overworld")) {
            String cp = "/data/minecraft/worldgen/" + subdir + "/overworld.json";
            // getResourceAsStream returns null when the resource is absent, and nothing is
            // captured for overworld then.
            try (InputStream is = VanillaPackResources.class.getResourceAsStream(cp)) {
                if (is != null) {
                    captured.put("overworld", is.readAllBytes());
                    sources.put("overworld", "vanilla");
                }
            } catch (IOException e) {
                LOGGER.warn("[dimconfig snapshot] Failed to read vanilla {}/overworld.json: {}", subdir, e.getMessage());
            }
        }

        // When nothing was captured, the loop does not run and the output folder is not created.
        for (Map.Entry<String, byte[]> e : captured.entrySet()) {
            String key = e.getKey();
            String src = sources.getOrDefault(key, "vanilla");
            try {
                Files.createDirectories(outDir);
                Files.write(outDir.resolve(key + ".json"), e.getValue());
                LOGGER.info("[dimconfig snapshot] {} pinned for minecraft:{} from: {}", label, key, src);
            } catch (IOException ex) {
                LOGGER.error("[dimconfig snapshot] Failed to write {}/{}.json: {}", subdir, key, ex.getMessage());
            }
        }
    }

    /**
     * Returns the dimension JSON from the classpath, or null when it is neither in the game's data
     * nor in the bundled copies, or when it can't be read.
     */
    private static byte[] readVanillaBytes(ResourceLocation dimLoc) {
        // The leading slash makes the lookup absolute. For example, minecraft:the_end looks up
        // /data/minecraft/dimension/the_end.json.
        String cp = "/data/" + dimLoc.getNamespace()
                + "/dimension/" + dimLoc.getPath() + ".json";
        InputStream is = VanillaPackResources.class.getResourceAsStream(cp);
        if (is == null) {
            // The bundled fallback uses only the path, so minecraft:the_end falls back to
            // /dimconfig/vanilla_dim/the_end.json whatever its namespace.
            String bundledPath = "/dimconfig/vanilla_dim/" + dimLoc.getPath() + ".json";
            is = WorldgenSnapshotScanner.class.getResourceAsStream(bundledPath);
            if (is != null) {
                LOGGER.debug("[dimconfig snapshot] Using bundled vanilla copy for {} (not in MC classpath)",
                        dimLoc);
            }
        }
        if (is == null) {
            LOGGER.debug("[dimconfig snapshot] No vanilla classpath resource at {}", cp);
            return null;
        }
        // Closes whichever stream was found. A read error returns null like a missing resource, so
        // the caller records both as "not found".
        try (InputStream toClose = is) {
            return toClose.readAllBytes();
        } catch (IOException e) {
            LOGGER.warn("[dimconfig snapshot] Failed to read vanilla bytes from {}: {}", cp, e.getMessage());
            return null;
        }
    }
}
