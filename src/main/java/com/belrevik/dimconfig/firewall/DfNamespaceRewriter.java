package com.belrevik.dimconfig.firewall;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Rewrites pinned {@code minecraft:}-namespaced world-gen resources to
 * {@code dimconfig:}-namespaced copies.
 *
 * <p>For each pinned {@code minecraft:} dimension, its noise settings, the density
 * functions and noise parameters they transitively reference, and its biome preset
 * are moved to the pin namespace, and the level stem is pointed at them. Biomes,
 * placed features and configured features in the overrides are moved as well.
 */
final class DfNamespaceRewriter {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The namespace used for wholly-pinned world-gen resources. */
    static final String PIN_NS = "dimconfig";

    private static final Gson GSON = new GsonBuilder().create();

    private static final String REG_DF = "density_function";
    private static final String REG_NOISE = "noise";
    private static final String PATH_DF = "worldgen/density_function/";
    private static final String PATH_NOISE = "worldgen/noise/";
    private static final String PATH_SETTINGS = "worldgen/noise_settings/";
    private static final String PATH_PRESET = "worldgen/multi_noise_biome_source_parameter_list/";
    private static final String PATH_BIOME = "worldgen/biome/";
    private static final String PATH_PLACED = "worldgen/placed_feature/";
    private static final String PATH_CONFIG = "worldgen/configured_feature/";

    private DfNamespaceRewriter() {
    }

    /**
     * Rewrites pinned minecraft: resources to the pin namespace (see {@link #PIN_NS}).
     *
     * <ul>
     *   <li>For each pinned {@code minecraft:} dim, its {@code noise_settings} entry is removed
     *       from {@code minecraft:} and rewritten to the pin namespace with density function and
     *       noise references updated.</li>
     *   <li>Only the density functions and noise parameters transitively referenced by those
     *       {@code noise_settings} are moved to the pin namespace.</li>
     *   <li>The dim's biome preset is moved with its biome references rewritten.</li>
     *   <li>The level stems for pinned dims are updated to reference the pin namespace
     *       noise_settings and preset entries.</li>
     *   <li>All {@code minecraft:} biomes, placed features and configured features in the
     *       overrides are moved to the pin namespace with their references rewritten.</li>
     * </ul>
     *
     * @param wgOverrides world-gen snapshot overrides (mutated in place)
     * @param snapshotDir root of the snapshot directory
     * @param pinnedDims  set of pinned dimension level IDs
     */
    static void apply(Map<ResourceLocation, byte[]> wgOverrides, Path snapshotDir,
                      Set<ResourceLocation> pinnedDims) {
        // Collect all minecraft: density function and noise IDs present in the on-disk snapshot.
        Set<String> knownDfIds = collectKnownIds(snapshotDir, REG_DF);
        // IDs come from the minecraft directory on disk. They only decide which JSON strings
        // count as references during the closure walk; other namespaces' files are served as
        // they are.
        Set<String> knownNoiseIds = collectKnownIds(snapshotDir, REG_NOISE);

        // Collect all biome, placed_feature, and configured_feature IDs from the current
        // overrides before scoping.
        Set<String> biomeIds = collectOverrideIds(wgOverrides, PATH_BIOME);
        Set<String> placedIds = collectOverrideIds(wgOverrides, PATH_PLACED);
        Set<String> configIds = collectOverrideIds(wgOverrides, PATH_CONFIG);

        // Pre-compute rename maps for biomes, placed_features, and configured_features
        Map<String, String> biomeRenames = buildRenames(biomeIds);
        Map<String, String> placedRenames = buildRenames(placedIds);
        Map<String, String> configRenames = buildRenames(configIds);

        // For each pinned dim in minecraft:, scope only that dim's closure
        for (ResourceLocation dim : pinnedDims) {
            // Only minecraft: dimensions are rewritten; pinned dims in other namespaces are left
            // as they are.
            if (!"minecraft".equals(dim.getNamespace())) continue;
            applyForDim(wgOverrides, snapshotDir, dim.getPath(), knownDfIds, knownNoiseIds, biomeRenames);
        }

        // Scope biomes in the overrides
        int scopedBiomes = scopeBiomes(wgOverrides, biomeIds, placedRenames);

        // Scope placed_features in the overrides
        int scopedPlaced = scopePlacedFeatures(wgOverrides, placedIds, configRenames);

        // Scope configured_features in the overrides
        int scopedConfig = scopeConfiguredFeatures(wgOverrides, configIds);

        if (scopedBiomes + scopedPlaced + scopedConfig > 0) {
            LOGGER.info("[dimconfig pin-rewrite] Scoped {} biomes + {} placed + {} configured features → {}:",
                    scopedBiomes, scopedPlaced, scopedConfig, PIN_NS);
        }
    }

    /**
     * Scopes only the closure of one dimension: its {@code noise_settings} plus
     * the density functions transitively referenced by that {@code noise_settings}.
     */
    private static void applyForDim(Map<ResourceLocation, byte[]> wgOverrides,
                                     Path snapshotDir, String dimPath,
                                     Set<String> knownDfIds, Set<String> knownNoiseIds,
                                     Map<String, String> biomeRenames) {
        // 1. Find the level stem for this dim
        ResourceLocation stemKey = rl("minecraft", "dimension/" + dimPath + ".json");
        byte[] stemBytes = wgOverrides.get(stemKey);
        if (stemBytes == null) {
            LOGGER.debug("[dimconfig pin-rewrite] No level stem in overrides for minecraft:{} — skipping", dimPath);
            return;
        }

        // 2. Parse the level stem to get noise_settings and biome preset IDs
        LevelStemInfo stemInfo = parseLevelStem(stemBytes);
        if (stemInfo == null || stemInfo.settingsId == null) {
            LOGGER.debug("[dimconfig pin-rewrite] No generator.settings in level stem for minecraft:{}", dimPath);
            return;
        }

        // 3. Find the noise_settings in overrides
        String nsPath = pathOf(stemInfo.settingsId);
        ResourceLocation nsKey = rl("minecraft", PATH_SETTINGS + nsPath + ".json");
        byte[] nsBytes = wgOverrides.get(nsKey);
        if (nsBytes == null) {
            LOGGER.debug("[dimconfig pin-rewrite] No noise_settings '{}' in overrides for minecraft:{}",
                    nsPath, dimPath);
            return;
        }

        // 4. Transitive closure: scan noise_settings for DF IDs, walk them recursively
        Set<String> noiseClosure = new LinkedHashSet<>();
        Map<String, byte[]> dfBytesMap = collectDfClosure(snapshotDir, nsBytes,
                knownDfIds, knownNoiseIds, noiseClosure);

        // Returning here leaves the noise_settings, the preset and the level stem untouched in
        // minecraft:.
        if (dfBytesMap.isEmpty() && noiseClosure.isEmpty()) {
            LOGGER.debug("[dimconfig pin-rewrite] No minecraft: DFs or noise params from noise_settings '{}' — nothing to scope", nsPath);
            return;
        }

        LOGGER.info("[dimconfig pin-rewrite] minecraft:{}: scoping {} DFs + {} noise params → {}:",
                dimPath, dfBytesMap.size(), noiseClosure.size(), PIN_NS);

        // 5. Build all renames (DF + noise params). A DF or noise whose snapshot file cannot be
        // read gets no pinned copy, so it is neither renamed nor removed and keeps its minecraft: id.
        Set<String> dfIds = new LinkedHashSet<>(dfBytesMap.keySet());
        dfIds.removeIf(id -> dfBytesMap.get(id) == null);
        Map<String, byte[]> noiseBytesMap = new LinkedHashMap<>();
        for (String id : noiseClosure) {
            String path = pathOf(id);
            try {
                // Noise parameters are copied byte-for-byte from the on-disk minecraft: snapshot;
                // their contents are not rewritten.
                noiseBytesMap.put(id,
                        Files.readAllBytes(snapshotFile(snapshotDir, "minecraft", REG_NOISE, path)));
            } catch (NoSuchFileException e) {
                LOGGER.warn("[dimconfig pin-rewrite] Noise snapshot file missing: {}", path);
            } catch (IOException e) {
                LOGGER.warn("[dimconfig pin-rewrite] Failed to read noise {}: {}", path, e.getMessage());
            }
        }
        Map<String, String> dfRenames = buildRenames(dfIds);
        Map<String, String> noiseRenames = buildRenames(noiseBytesMap.keySet());
        // A single map is used because both noise_settings and density functions can reference
        // density functions and noise parameters.
        Map<String, String> allRenames = new LinkedHashMap<>();
        allRenames.putAll(dfRenames);
        allRenames.putAll(noiseRenames);

        // 6. Remove renamed entries from minecraft: overrides
        for (String id : dfIds) {
            wgOverrides.remove(rl("minecraft", PATH_DF + pathOf(id) + ".json"));
        }
        for (String id : noiseBytesMap.keySet()) {
            wgOverrides.remove(rl("minecraft", PATH_NOISE + pathOf(id) + ".json"));
        }
        // Removing the minecraft: entries does not affect the puts below because those use the
        // dimconfig namespace, so the keys never collide.
        wgOverrides.remove(nsKey);

        // Remove the biome preset override for this dim
        String presetPath = stemInfo.presetId != null ? pathOf(stemInfo.presetId) : null;
        // The preset comes from the overrides, not from disk. If it is not overridden, presetBytes
        // stays null and no pinned preset entry is written.
        byte[] presetBytes = presetPath != null
                ? wgOverrides.remove(rl("minecraft", PATH_PRESET + presetPath + ".json"))
                : null;

        // 7. Add pin-namespace entries with rewritten internal refs
        for (Map.Entry<String, byte[]> entry : dfBytesMap.entrySet()) {
            // A null value marks a density function whose snapshot file could not be read during
            // the closure walk.
            byte[] raw = entry.getValue();
            if (raw == null) {
                LOGGER.warn("[dimconfig pin-rewrite] DF snapshot file missing for: {}", entry.getKey());
                continue;
            }
            String path = pathOf(entry.getKey());
            wgOverrides.put(rl(PIN_NS, PATH_DF + path + ".json"),
                    rewriteJson(raw, allRenames));
        }
        for (Map.Entry<String, byte[]> entry : noiseBytesMap.entrySet()) {
            wgOverrides.put(rl(PIN_NS, PATH_NOISE + pathOf(entry.getKey()) + ".json"), entry.getValue());
        }
        // The noise_settings body comes from the override bytes read earlier, not from disk.
        wgOverrides.put(rl(PIN_NS, PATH_SETTINGS + nsPath + ".json"),
                rewriteJson(nsBytes, allRenames));

        // Rewrite the biome preset with pin-namespace biome IDs.
        if (presetBytes != null) {
            wgOverrides.put(rl(PIN_NS, PATH_PRESET + presetPath + ".json"),
                    rewriteJson(presetBytes, biomeRenames));
        }

        // 8. Rewrite the level stem to point to the pin-namespace entries
        // A preset that was not overridden has no pinned copy, so the stem keeps its preset id.
        byte[] stemRewritten = rewriteLevelStem(presetBytes != null ? stemInfo
                : new LevelStemInfo(stemInfo.root(), stemInfo.settingsId(), null), dimPath);
        if (stemRewritten != null) {
            wgOverrides.put(stemKey, stemRewritten);
        }
    }

    // ─── Biome, Placed-Feature, and Configured-Feature Scoping ────────────────────

    /**
     * Removes biome JSONs from {@code minecraft:} scope and re-adds them under
     * {@code dimconfig:} with placed_feature references rewritten to the pin
     * namespace.
     *
     * <p>Only scopes biomes that are still in the overrides.
     */
    private static int scopeBiomes(Map<ResourceLocation, byte[]> wgOverrides,
                                    Set<String> biomeIds,
                                    Map<String, String> placedRenames) {
        int count = 0;
        for (String id : biomeIds) {
            String path = pathOf(id);
            // Remove from minecraft: scope
            ResourceLocation oldKey = rl("minecraft", PATH_BIOME + path + ".json");
            // remove returns null when the entry is absent, so IDs already moved or never present
            // are skipped without being counted.
            byte[] raw = wgOverrides.remove(oldKey);
            if (raw == null) {
                continue;
            }
            // Only the "features" array is rewritten. Other strings in the biome, including placed
            // feature IDs elsewhere, stay as they are.
            wgOverrides.put(rl(PIN_NS, PATH_BIOME + path + ".json"),
                    rewriteBiomeJson(raw, placedRenames));
            count++;
        }
        return count;
    }

    /**
     * Removes placed_feature JSONs from {@code minecraft:} scope and re-adds them
     * under {@code dimconfig:} with configured_feature references rewritten.
     *
     * <p>Only scopes placed_features that are still in the overrides.
     */
    private static int scopePlacedFeatures(Map<ResourceLocation, byte[]> wgOverrides,
                                            Set<String> placedIds,
                                            Map<String, String> configRenames) {
        int count = 0;
        for (String id : placedIds) {
            String path = pathOf(id);
            // Remove from minecraft: scope
            ResourceLocation oldKey = rl("minecraft", PATH_PLACED + path + ".json");
            byte[] raw = wgOverrides.remove(oldKey);
            if (raw == null) {
                continue;
            }
            // Add to dimconfig: scope with configured_feature refs rewritten
            wgOverrides.put(rl(PIN_NS, PATH_PLACED + path + ".json"),
                    rewritePlacedFeatureJson(raw, configRenames));
            count++;
        }
        return count;
    }

    /**
     * Moves configured features in the overrides from {@code minecraft:} to
     * {@code dimconfig:} unchanged.
     */
    private static int scopeConfiguredFeatures(Map<ResourceLocation, byte[]> wgOverrides,
                                                Set<String> configIds) {
        int count = 0;
        for (String id : configIds) {
            String path = pathOf(id);
            ResourceLocation oldKey = rl("minecraft", PATH_CONFIG + path + ".json");
            byte[] raw = wgOverrides.remove(oldKey);
            if (raw == null) {
                continue;
            }
            // Configured features are moved unchanged; no references inside them are rewritten.
            wgOverrides.put(rl(PIN_NS, PATH_CONFIG + path + ".json"), raw);
            count++;
        }
        return count;
    }

    /**
     * Collects all {@code minecraft:} IDs for a registry subdir from the given
     * overrides map (in-memory, not from disk).
     */
    private static Set<String> collectOverrideIds(Map<ResourceLocation, byte[]> overrides,
                                                   String pathPrefix) {
        Set<String> ids = new LinkedHashSet<>();
        for (ResourceLocation key : overrides.keySet()) {
            if (!"minecraft".equals(key.getNamespace())) continue;
            if (!key.getPath().startsWith(pathPrefix)) continue;
            if (!key.getPath().endsWith(".json")) continue;
            // The 5 is the length of ".json". For example, "worldgen/biome/foo/bar.json" with
            // prefix "worldgen/biome/" gives "foo/bar".
            String path = key.getPath().substring(pathPrefix.length(),
                    key.getPath().length() - 5);
            ids.add("minecraft:" + path);
        }
        return ids;
    }

    // ─── level stem parsing ────────────────────────────────────────────────────

    private record LevelStemInfo(JsonObject root, @Nullable String settingsId, @Nullable String presetId) {
    }

    @Nullable
    private static LevelStemInfo parseLevelStem(byte[] stemBytes) {
        try {
            JsonObject root = JsonParser.parseString(
                    new String(stemBytes, StandardCharsets.UTF_8)).getAsJsonObject();
            String settingsId = null;
            String presetId = null;
            if (root.has("generator")) {
                JsonObject gen = root.getAsJsonObject("generator");
                // Only string references are captured. An inline settings object or preset leaves
                // its ID null, and the dim is then skipped or left partly unrewritten.
                if (gen.has("settings") && gen.get("settings").isJsonPrimitive()) {
                    settingsId = gen.get("settings").getAsString();
                }
                if (gen.has("biome_source") && gen.get("biome_source").isJsonObject()) {
                    JsonObject bs = gen.getAsJsonObject("biome_source");
                    if (bs.has("preset") && bs.get("preset").isJsonPrimitive()) {
                        presetId = bs.get("preset").getAsString();
                    }
                }
            }
            return new LevelStemInfo(root, settingsId, presetId);
        } catch (JsonParseException e) {
            LOGGER.warn("[dimconfig pin-rewrite] Cannot parse level stem JSON: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Rewrites the level stem JSON to point to pin-namespace entries.
     * Returns null if no changes were made (caller leaves the entry untouched).
     */
    @Nullable
    private static byte[] rewriteLevelStem(LevelStemInfo info, String dimPath) {
        JsonObject root = info.root();
        boolean changed = false;

        if (root.has("generator")) {
            JsonObject gen = root.getAsJsonObject("generator");
            // The value is replaced only if it still equals the ID parsed earlier, so a value that
            // has already been rewritten is not changed again.
            if (info.settingsId != null && gen.has("settings")
                    && gen.get("settings").isJsonPrimitive()
                    && info.settingsId.equals(gen.get("settings").getAsString())) {
                gen.addProperty("settings", PIN_NS + ":" + pathOf(info.settingsId));
                changed = true;
            }
            if (info.presetId != null && gen.has("biome_source")
                    && gen.get("biome_source").isJsonObject()) {
                JsonObject bs = gen.getAsJsonObject("biome_source");
                if (bs.has("preset") && bs.get("preset").isJsonPrimitive()
                        && info.presetId.equals(bs.get("preset").getAsString())) {
                    bs.addProperty("preset", PIN_NS + ":" + pathOf(info.presetId));
                    changed = true;
                }
            }
        }

        if (changed) {
            LOGGER.debug("[dimconfig pin-rewrite] Rewrote level stem for minecraft:{}", dimPath);
        }
        // A null return tells the caller to keep the original stem bytes.
        return changed ? GSON.toJson(root).getBytes(StandardCharsets.UTF_8) : null;
    }

    // ─── transitive closure ────────────────────────────────────────────────────

    /**
     * Walks the density functions referenced from the given noise_settings JSON,
     * following references between density functions. Noise parameter IDs found in
     * the visited density functions are added to {@code outNoise}. Density functions
     * whose snapshot file cannot be read are mapped to null.
     */
    private static Map<String, byte[]> collectDfClosure(Path snapshotDir, byte[] noiseSettingsJson,
                                                        Set<String> knownDfIds, Set<String> knownNoiseIds,
                                                        Set<String> outNoise) {
        Map<String, byte[]> result = new LinkedHashMap<>();
        // This is a breadth-first walk. The queue may hold duplicates; the containsKey check below
        // reads each ID once and also stops reference cycles.
        Deque<String> queue = new ArrayDeque<>(scanStringsFor(noiseSettingsJson, knownDfIds));
        while (!queue.isEmpty()) {
            String id = queue.poll();
            if (result.containsKey(id)) continue;
            // Only minecraft: IDs are known, and they are read from the minecraft: directory.
            Path file = snapshotFile(snapshotDir, "minecraft", REG_DF, pathOf(id));
            try {
                byte[] dfBytes = Files.readAllBytes(file);
                result.put(id, dfBytes);
                queue.addAll(scanStringsFor(dfBytes, knownDfIds));
                // Noise IDs are taken only from visited density functions; strings in the
                // noise_settings JSON itself are scanned for density function IDs only.
                outNoise.addAll(scanStringsFor(dfBytes, knownNoiseIds));
            } catch (NoSuchFileException ignored) {
                // Recording null marks the ID as visited so it is not queued again. The missing
                // file is reported later, when entries are written.
                result.put(id, null);
            } catch (IOException e) {
                LOGGER.warn("[dimconfig pin-rewrite] Failed reading DF {} for closure: {}", file, e.getMessage());
                result.put(id, null);
            }
        }
        return result;
    }

    /** Returns every string in the JSON that is one of {@code knownIds}; empty if it doesn't parse. */
    private static Set<String> scanStringsFor(byte[] json, Set<String> knownIds) {
        Set<String> found = new LinkedHashSet<>();
        try {
            // Unparseable JSON yields an empty set, which ends the walk along that branch without
            // an error.
            scanElement(JsonParser.parseString(new String(json, StandardCharsets.UTF_8)), knownIds, found);
        } catch (JsonParseException ignored) {
        }
        return found;
    }

    private static void scanElement(JsonElement e, Set<String> knownIds, Set<String> out) {
        // Only whole string values that exactly equal a known ID match. Object keys, partial
        // matches and numbers are ignored.
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (knownIds.contains(s)) {
                out.add(s);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                scanElement(entry.getValue(), knownIds, out);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                scanElement(item, knownIds, out);
            }
        }
    }

    // ─── ID collection from on-disk snapshot ───────────────────────────────────

    /**
     * Walks the snapshot directory and collects the IDs of all resources present in
     * the given registry subdir of the {@code minecraft} namespace directory. Used to
     * decide which strings in JSON are references during the closure walk.
     */
    private static Set<String> collectKnownIds(Path snapshotDir, String registrySubDir) {
        Set<String> ids = new LinkedHashSet<>();
        if (!Files.isDirectory(snapshotDir)) return ids;
        try (Stream<Path> nsDirs = Files.list(snapshotDir)) {
            nsDirs.filter(Files::isDirectory)
                    .filter(d -> d.getFileName().toString().equals("minecraft"))
                    .forEach(nsDir -> {
                        String ns = nsDir.getFileName().toString();
                        Path regDir = nsDir.resolve("worldgen").resolve(registrySubDir);
                        if (!Files.isDirectory(regDir)) return;
                        try (Stream<Path> files = Files.walk(regDir)) {
                            files.filter(Files::isRegularFile)
                                    .filter(f -> f.toString().endsWith(".json"))
                                    .forEach(f -> {
                                        // Backslashes are normalized for Windows paths. For
                                        // example, "overworld\continents.json" becomes
                                        // "overworld/continents".
                                        String rel = regDir.relativize(f).toString()
                                                .replace('\\', '/').replaceAll("\\.json$", "");
                                        ids.add(ns + ":" + rel);
                                    });
                        } catch (IOException ignored) {
                        }
                    });
        } catch (IOException ignored) {
        }
        return ids;
    }

    // ─── JSON helpers ──────────────────────────────────────────────────────────

    /**
     * Recursively walks the JSON element tree and replaces any string that matches
     * a key in {@code renames} with its mapped value.
     */
    private static byte[] rewriteJson(byte[] json, Map<String, String> renames) {
        try {
            JsonElement elem = JsonParser.parseString(new String(json, StandardCharsets.UTF_8));
            JsonElement out = rewriteElement(elem, renames);
            return GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        } catch (JsonParseException e) {
            LOGGER.warn("[dimconfig pin-rewrite] Failed to parse JSON for rewriting: {}", e.getMessage());
            return json; // fail-open: return unchanged
        }
    }

    /**
     * Builds a new tree in which object keys are kept and only string values are replaced.
     * Numbers, booleans and nulls are returned unchanged.
     */
    private static JsonElement rewriteElement(JsonElement e, Map<String, String> renames) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            String renamed = renames.get(s);
            return renamed != null ? new JsonPrimitive(renamed) : e;
        } else if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                out.add(entry.getKey(), rewriteElement(entry.getValue(), renames));
            }
            return out;
        } else if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(rewriteElement(item, renames));
            }
            return out;
        }
        return e;
    }

    /**
     * Rewrites a biome JSON file by replacing placed_feature references in the
     * {@code features} array with pin-namespace equivalents.
     */
    private static byte[] rewriteBiomeJson(byte[] json, Map<String, String> placedRenames) {
        try {
            JsonObject root = JsonParser.parseString(
                    new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.has("features") && root.get("features").isJsonArray()) {
                root.add("features", rewriteElement(root.get("features"), placedRenames));
            }
            return GSON.toJson(root).getBytes(StandardCharsets.UTF_8);
        } catch (JsonParseException e) {
            LOGGER.warn("[dimconfig pin-rewrite] Failed to parse biome JSON for rewriting: {}", e.getMessage());
            return json;
        }
    }

    /**
     * Rewrites a placed_feature JSON file by replacing configured_feature
     * references with pin-namespace equivalents.
     */
    private static byte[] rewritePlacedFeatureJson(byte[] json, Map<String, String> configRenames) {
        try {
            JsonObject root = JsonParser.parseString(
                    new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only a string reference is renamed. An inline configured feature object is left as
            // it is.
            if (root.has("feature") && root.get("feature").isJsonPrimitive()) {
                String featureRef = root.get("feature").getAsString();
                String renamed = configRenames.get(featureRef);
                if (renamed != null) {
                    root.addProperty("feature", renamed);
                }
            }
            return GSON.toJson(root).getBytes(StandardCharsets.UTF_8);
        } catch (JsonParseException e) {
            LOGGER.warn("[dimconfig pin-rewrite] Failed to parse placed_feature JSON for rewriting: {}", e.getMessage());
            return json;
        }
    }

    // ─── helpers ───────────────────────────────────────────────────────────────

    /** Maps a set of namespaced IDs to their {@code dimconfig:} equivalents. */
    private static Map<String, String> buildRenames(Set<String> ids) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String id : ids) {
            // For example, "minecraft:overworld/continents" becomes
            // "dimconfig:overworld/continents".
            map.put(id, PIN_NS + ":" + pathOf(id));
        }
        return map;
    }

    private static String pathOf(String id) {
        // For an ID without a colon, indexOf returns -1 and the whole string is returned.
        return id.substring(id.indexOf(':') + 1);
    }

    private static ResourceLocation rl(String ns, String path) {
        return ResourceLocation.fromNamespaceAndPath(ns, path);
    }

    /**
     * Resolves the snapshot file for an ID path like {@code "overworld/continents"}
     * in the given namespace and registry dir under {@code snapshotDir}.
     */
    private static Path snapshotFile(Path snapshotDir, String ns, String registryDir, String idPath) {
        // idPath may contain slashes (e.g. "overworld/continents")
        String[] parts = idPath.split("/");
        // For example, ns "minecraft", dir "density_function" and idPath "overworld/continents"
        // resolve to snapshotDir/minecraft/worldgen/density_function/overworld/continents.json.
        Path p = snapshotDir.resolve(ns).resolve("worldgen").resolve(registryDir);
        for (int i = 0; i < parts.length - 1; i++) {
            p = p.resolve(parts[i]);
        }
        return p.resolve(parts[parts.length - 1] + ".json");
    }
}
