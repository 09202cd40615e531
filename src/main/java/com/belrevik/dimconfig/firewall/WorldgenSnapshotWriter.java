/*
 * Turns a snapshot scan result into a pretty-printed JSON rules file in the config folder, named
 * by today's date and given a numeric suffix when that name is taken. It builds one allowlist rule
 * for each dimension in the result's namespace map, listing minecraft first and then the sorted
 * mod namespaces. Where the result has the data, it adds a pin terrain_routing action and a lock
 * seed action whose field names match what TerrainRoutingAction.parse and SeedAction.parse read.
 * Optional diagnostic blocks are written only when they hold non-zero data.
 */
package com.belrevik.dimconfig.firewall;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * Serializes a {@link WorldgenSnapshotScanner.SnapshotResult} to a dated JSON file.
 */
public final class WorldgenSnapshotWriter {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A zero-padded year-month-day pattern, so the file names sort by date.
     */
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private WorldgenSnapshotWriter() {}

    /**
     * Writes {@code worldgen-snapshot-YYYY-MM-DD.json} into {@code configDir}.
     *
     * <p>If a file with that name already exists, appends {@code _2}, {@code _3}, etc.
     *
     * @return path of the written file
     */
    public static Path write(WorldgenSnapshotScanner.SnapshotResult result, Path configDir) throws IOException {
        // The date comes from the system clock in the default time zone.
        String dateStr = LocalDate.now().format(DATE_FMT);
        // The name is picked before the folder is created; if configDir does not exist yet, the
        // plain dated name is chosen.
        Path outputFile = resolveOutputPath(configDir, dateStr);

        JsonObject root = new JsonObject();
        root.addProperty("_comment",
                "dimconfig worldgen snapshot — " + dateStr + " — run /dimfirewall snapshot to regenerate");
        root.addProperty("_restart_required",
                "terrain_routing pin rules take effect on next server restart");

        // The global block is left out when every counter is zero.
        boolean hasGlobalStats = result.globalDensityFunctions() > 0 || result.globalNoiseParams() > 0
                || result.globalStructures() > 0 || result.globalStructureSets() > 0
                || result.globalTemplatePools() > 0 || result.globalCodecFailures() > 0;
        if (hasGlobalStats) {
            JsonObject globalStats = new JsonObject();
            globalStats.addProperty("density_functions", result.globalDensityFunctions());
            globalStats.addProperty("noise_params", result.globalNoiseParams());
            globalStats.addProperty("structures", result.globalStructures());
            globalStats.addProperty("structure_sets", result.globalStructureSets());
            globalStats.addProperty("template_pools", result.globalTemplatePools());
            if (result.globalCodecFailures() > 0)
                globalStats.addProperty("failures", result.globalCodecFailures());
            root.add("_live_snapshot_global", globalStats);
        }

        JsonArray rules = new JsonArray();

        // Rules are written in the iteration order of the result's map.
        for (Map.Entry<ResourceKey<Level>, Set<String>> entry : result.modNamespacesByDim().entrySet()) {
            ResourceKey<Level> dimKey = entry.getKey();
            Set<String> modNs = entry.getValue();

            JsonObject rule = new JsonObject();
            rule.addProperty("mode", "allowlist");

            JsonArray dimensions = new JsonArray();
            dimensions.add(dimKey.location().toString());
            rule.add("dimensions", dimensions);

            // Merge namespaces that supply the chunksource plus those that inject template pools.
            Set<String> allModNs = new TreeSet<>(modNs);
            // The pool injectors go into every dimension's rule. The TreeSet keeps names sorted,
            // so chunk-source namespaces {zeta} plus injectors {alpha, c} give sources minecraft,
            // alpha, zeta.
            allModNs.addAll(result.poolInjectors());
            // minecraft and c are not listed per namespace.
            allModNs.remove("minecraft");
            allModNs.remove("c");

            // minecraft is always the first source.
            JsonArray sources = new JsonArray();
            JsonObject minecraftSrc = new JsonObject();
            minecraftSrc.addProperty("namespace", "minecraft");
            sources.add(minecraftSrc);

            for (String ns : allModNs) {
                JsonObject src = new JsonObject();
                src.addProperty("namespace", ns);
                sources.add(src);
            }
            rule.add("sources", sources);

            // Only the presence of the key matters; the pinned file value is not written.
            if (result.pinnedTerrainFiles().containsKey(dimKey)) {
                JsonObject terrainRouting = new JsonObject();
                terrainRouting.addProperty("action", "pin");
                rule.add("terrain_routing", terrainRouting);
            }

            // A null seed means the rule gets no seed block.
            Long seed = result.seedsByDim().get(dimKey);
            if (seed != null) {
                JsonObject seedObj = new JsonObject();
                seedObj.addProperty("action", "lock");
                seedObj.addProperty("value", seed);
                String noiseSettings = result.noiseSettingsByDim().get(dimKey);
                // noise_settings is left out when unknown, and SeedAction.parse then reads it as
                // null.
                if (noiseSettings != null) seedObj.addProperty("noise_settings", noiseSettings);
                rule.add("seed", seedObj);
            }

            // Per-dimension live snapshot diagnostics
            WorldgenSnapshotScanner.LiveSnapshotStats stats = result.liveStatsByDim()
                    .getOrDefault(dimKey, WorldgenSnapshotScanner.LiveSnapshotStats.EMPTY);
            // Dimensions missing from liveStatsByDim use LiveSnapshotStats.EMPTY. The block is
            // written only if some counter is positive, a noise settings ID is present, or a
            // captured flag is set.
            boolean hasDimStats = stats.biomes() > 0 || stats.noiseSettingsId() != null
                    || stats.placedFeatures() > 0 || stats.configuredFeatures() > 0
                    || stats.failures() > 0 || stats.dimensionTypeCaptured() || stats.levelStemCaptured();
            if (hasDimStats) {
                JsonObject liveStats = new JsonObject();
                liveStats.addProperty("biomes", stats.biomes());
                if (stats.noiseSettingsId() != null)
                    liveStats.addProperty("noise_settings", stats.noiseSettingsId());
                liveStats.addProperty("placed_features", stats.placedFeatures());
                liveStats.addProperty("configured_features", stats.configuredFeatures());
                liveStats.addProperty("dimension_type_captured", stats.dimensionTypeCaptured());
                liveStats.addProperty("level_stem_captured", stats.levelStemCaptured());
                if (stats.failures() > 0)
                    liveStats.addProperty("failures", stats.failures());
                rule.add("_live_snapshot", liveStats);
            }

            rules.add(rule);
        }

        root.add("rules", rules);

        // The config folder is created just before the write, so a missing folder does not make
        // writeString fail.
        Files.createDirectories(configDir);
        Files.writeString(outputFile, GSON.toJson(root));
        LOGGER.info("[dimconfig snapshot] Written snapshot file: {}", outputFile.getFileName());

        return outputFile;
    }

    /**
     * Returns the first free name. If the plain dated file and its _2 variant both exist, the loop
     * returns the _3 path.
     */
    private static Path resolveOutputPath(Path configDir, String dateStr) {
        Path candidate = configDir.resolve("worldgen-snapshot-" + dateStr + ".json");
        if (!Files.exists(candidate)) return candidate;

        int n = 2;
        while (true) {
            Path next = configDir.resolve("worldgen-snapshot-" + dateStr + "_" + n + ".json");
            if (!Files.exists(next)) return next;
            n++;
        }
    }
}
