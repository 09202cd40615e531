/*
 * Builds a virtual server data pack that replaces the level stem JSON of chosen dimensions,
 * following the terrain routing actions in the firewall rules. When the pack repository calls the
 * registered source, it loads the rules and expands each rule's dimension entries, using globs
 * against scanned dimension IDs. It resolves replacement bytes through a cascade that depends on
 * the action and collects them into one override map keyed by resource location. Pin rules then
 * add the snapshot's worldgen files, a namespace rewrite and reference copies of the modded stems.
 * The finished map is frozen into an in-memory pack placed at the top of the load order.
 */
package com.belrevik.dimconfig.firewall;

import com.belrevik.dimconfig.worldgen.InMemoryPackResources;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.VanillaPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackCompatibility;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.slf4j.Logger;

/**
 * Registers a virtual SERVER_DATA pack with dimension JSON overrides (and, for
 * restore_vanilla, the vanilla overworld worldgen presets) when {@link AddPackFindersEvent} fires.
 *
 * <p>Uses {@link FirewallRuleLoader#loadRulesSync()} so the rules can be read without a
 * MinecraftServer reference.
 *
 * <p>Sources per terrain routing action:
 * <ol>
 *   <li>{@link TerrainRoutingAction.Pin}: the pin file under {@code terrain-snapshot/<ns>/<path>.json},
 *       falling back to the vanilla dim JSON</li>
 *   <li>{@link TerrainRoutingAction.RestoreVanilla}: the vanilla dim JSON</li>
 *   <li>{@link TerrainRoutingAction.ForwardFrom}: the dim JSON a mod provides for the source dimension</li>
 *   <li>{@link TerrainRoutingAction.UseMod}: the dim JSON of the given mod, falling back to vanilla</li>
 * </ol>
 */
public final class DimensionJsonRouter {
    /**
     * Tagged by every message below; the dimconfig prefix in the text makes the terrain router's
     * messages easy to filter.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Serves as the pack id, and its namespace part (dimconfig) is also the namespace for the
     * modded stem reference files.
     */
    private static final String PACK_ID = "dimconfig:terrain_router";

    /**
     * Holds only static members, so it is never instantiated.
     */
    private DimensionJsonRouter() {
    }

    /** Called from the {@link AddPackFindersEvent} handler. */
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // Level stems and worldgen files are data resources, so client resource pack scans get no
        // source.
        if (event.getPackType() != PackType.SERVER_DATA) return;

        // The rules are read inside this source rather than in the event handler, so they are
        // loaded when the repository asks for packs.
        event.addRepositorySource(consumer -> {
            List<FirewallRule> rules = FirewallRuleLoader.loadRulesSync();
            Path configDir = FMLPaths.CONFIGDIR.get().resolve("dimconfig");

            Map<ResourceLocation, byte[]> overrides = new LinkedHashMap<>();
            // Stays null until the first wildcard is seen, so the two scans run at most once per
            // call of this source and not at all without wildcards.
            Set<ResourceLocation> knownDims = null; // lazy-loaded wildcard cache
            boolean hadPinRule = false;
            // Keeps the order in which pinned dimensions first appear and drops repeats when
            // several rules pin the same dimension.
            Set<ResourceLocation> pinnedDims = new LinkedHashSet<>();

            for (var rule : rules) {
                // Rules with no terrain routing action take no part in building the pack.
                if (rule.terrainRouting() == null) continue;

                for (String dimStr : rule.dimensions()) {
                    Collection<ResourceLocation> resolved;

                    // Any asterisk turns the entry into a glob over the known IDs; without one the
                    // entry must parse as a single resource location.
                    if (dimStr.contains("*")) {
                        if (knownDims == null) {
                            knownDims = ModJarScanner.collectAllDimensionIds();
                            knownDims.addAll(ModJarScanner.collectSaveDimensionIds());
                            LOGGER.debug("[dimconfig terrain] Wildcard expansion: {} known dimensions found", knownDims.size());
                        }
                        resolved = expandWildcard(dimStr, knownDims);
                        if (resolved.isEmpty()) {
                            LOGGER.warn("[dimconfig terrain] Wildcard '{}' matched no known dimensions", dimStr);
                            // A glob with no match is only logged, and the rule's other dimension
                            // entries are still processed.
                            continue;
                        }
                        LOGGER.debug("[dimconfig terrain] Wildcard '{}' expanded to: {}", dimStr, resolved);
                    } else {
                        ResourceLocation loc = ResourceLocation.tryParse(dimStr);
                        if (loc == null) {
                            LOGGER.warn("[dimconfig terrain] Cannot parse dimension '{}' — skipping terrain_routing", dimStr);
                            // An unparsable name skips only this entry, not the whole rule.
                            continue;
                        }
                        resolved = List.of(loc);
                    }

                    for (ResourceLocation dimLoc : resolved) {
                        ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION, dimLoc);
                        byte[] bytes = resolveBytes(rule.terrainRouting(), dimKey, dimLoc, configDir);
                        // With no bytes there is no override and no pin bookkeeping, so the
                        // dimension keeps whatever the other packs provide.
                        if (bytes == null) {
                            continue;
                        }

                        // Mirrors the data pack layout of a level stem, for example
                        // mymod:deep/caves becomes mymod:dimension/deep/caves.json.
                        ResourceLocation resourceLoc = ResourceLocation.fromNamespaceAndPath(
                                dimLoc.getNamespace(),
                                "dimension/" + dimLoc.getPath() + ".json");
                        // A later rule that covers the same dimension replaces the bytes from an
                        // earlier one, while the key keeps its first position in the map.
                        overrides.put(resourceLoc, bytes);

                        // Pinned dimensions are only recorded here, because their snapshot files
                        // are added once after all rules.
                        if (rule.terrainRouting() instanceof TerrainRoutingAction.Pin) {
                            hadPinRule = true;
                            pinnedDims.add(dimLoc);
                        } else {
                            // Also reached by forward_from and use_mod, where it adds nothing; for
                            // restore_vanilla it re-puts the same two minecraft keys for each
                            // dimension.
                            addPresetOverrides(overrides, rule.terrainRouting(), configDir);
                        }

                        LOGGER.info("[dimconfig] Terrain routing: {} → {}", dimLoc, terrainActionLabel(rule.terrainRouting()));
                    }
                }
            }

            // For pinned dimensions, store the mod-provided level stem as a reference file
            // under terrain_router/modded_level_stem/ in the virtual pack.
            if (hadPinRule) {
                // Runs after the loop, so snapshot files overwrite earlier entries with the same
                // key, such as the vanilla minecraft:worldgen/noise_settings/overworld.json added
                // for restore_vanilla.
                addAllPinOverrides(overrides, configDir, pinnedDims);
            }

            // No rule produced anything, so no pack is offered and the data load is left as it
            // was.
            if (overrides.isEmpty()) return;

            LOGGER.info("[dimconfig terrain] {} terrain routing override(s) registered as virtual pack '{}'",
                    overrides.size(), PACK_ID);

            PackLocationInfo locationInfo = new PackLocationInfo(
                    PACK_ID,
                    Component.literal("dimconfig Terrain Router"),
                    PackSource.BUILT_IN,
                    Optional.empty());

            // The copy freezes the map, so the pack's contents no longer change once it is handed
            // out.
            InMemoryPackResources resources = new InMemoryPackResources(locationInfo, Map.copyOf(overrides));

            var metadata = new Pack.Metadata(
                    Component.literal("dimconfig terrain routing"),
                    PackCompatibility.COMPATIBLE,
                    FeatureFlagSet.of(),
                    List.of());

            // Both open methods return the same resources object, so the pack needs no separate
            // primary and full views.
            var pack = new Pack(
                    locationInfo,
                    new Pack.ResourcesSupplier() {
                        @Override public PackResources openPrimary(PackLocationInfo loc) { return resources; }
                        @Override public PackResources openFull(PackLocationInfo loc, Pack.Metadata meta) { return resources; }
                    },
                    metadata,
                    new PackSelectionConfig(true, Pack.Position.TOP, true));

            // The pack is always required, placed at the top and fixed there, so its files take
            // priority over lower packs that hold the same paths.
            consumer.accept(pack);
        });
    }

    // -------------------------------------------------------------------------
    // Wildcard matching
    // -------------------------------------------------------------------------

    /** Expands a wildcard dimension pattern to the set of known dimensions that match it. */
    private static Collection<ResourceLocation> expandWildcard(String dimPattern, Set<ResourceLocation> knownDims) {
        // The glob is matched against the full namespace:path string, so a pattern has to cover
        // both parts.
        Pattern regex = wildcardToPattern(dimPattern);
        return knownDims.stream()
                .filter(loc -> regex.matcher(loc.toString()).matches())
                .toList();
    }

    /** Converts a simple {@code *} glob into a {@link Pattern}. */
    private static Pattern wildcardToPattern(String dimPattern) {
        // The limit of -1 keeps empty trailing parts, so a trailing asterisk still produces a
        // final wildcard.
        String[] parts = dimPattern.split("\\*", -1);
        StringBuilder sb = new StringBuilder("^");
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) sb.append(".*");
            // Quoting makes dots and other regex characters literal; for example *:caves becomes
            // an empty quote, then .*, then a quoted :caves, between the anchors.
            sb.append(Pattern.quote(parts[i]));
        }
        sb.append('$');
        return Pattern.compile(sb.toString());
    }

    // -------------------------------------------------------------------------
    // Byte-resolution cascade
    // -------------------------------------------------------------------------

    /**
     * Resolves the replacement dim JSON bytes for a single dimension+action pair.
     *
     * @return the bytes to write into the pack, or {@code null} if nothing can be provided
     */
    @Nullable
    private static byte[] resolveBytes(TerrainRoutingAction action, ResourceKey<Level> dimKey,
                                        ResourceLocation dimLoc, Path configDir) {
        // Pin reads the snapshot copy first and falls back to vanilla on any miss, so it only
        // yields nothing when vanilla has no file either.
        if (action instanceof TerrainRoutingAction.Pin) {
            // Under the config/dimconfig folder, a pin for mymod:deep is read from
            // terrain-snapshot/mymod/deep.json.
            Path pinFile = configDir.resolve("terrain-snapshot").resolve(dimLoc.getNamespace()).resolve(dimLoc.getPath() + ".json");
            if (Files.exists(pinFile)) {
                try {
                    return Files.readAllBytes(pinFile);
                } catch (IOException e) {
                    LOGGER.warn("[dimconfig terrain] Failed to read pin file {} — falling back to restore_vanilla: {}", pinFile, e.getMessage());
                }
            } else {
                LOGGER.warn("[dimconfig terrain] Pin file '{}' not found — falling back to restore_vanilla (run /dimfirewall snapshot first)", pinFile);
            }
            // Reached both when the file is missing and when reading it failed.
            return readVanillaDimJson(dimLoc);
        }

        if (action instanceof TerrainRoutingAction.RestoreVanilla) {
            return readVanillaDimJson(dimLoc);
        }

        if (action instanceof TerrainRoutingAction.ForwardFrom fwd) {
            // Unlike use_mod, forward_from has no vanilla fallback: an unparsable or unprovided
            // source returns null and the dimension is not overridden.
            ResourceLocation srcLoc = ResourceLocation.tryParse(fwd.sourceDimension());
            if (srcLoc == null) {
                LOGGER.warn("[dimconfig terrain] Cannot parse forward_from source '{}' — skipping", fwd.sourceDimension());
                return null;
            }
            ResourceKey<Level> srcKey = ResourceKey.create(Registries.DIMENSION, srcLoc);
            // The source dimension's JSON is looked up without naming a mod.
            Optional<byte[]> modBytes = ModJarScanner.readDimJson(srcKey);
            if (modBytes.isPresent()) return modBytes.get();
            LOGGER.warn("[dimconfig terrain] No mod provides dim JSON for '{}' (forward_from) — skipping", fwd.sourceDimension());
            return null;
        }

        if (action instanceof TerrainRoutingAction.UseMod useMod) {
            // When no source is given, the mod's JSON for the routed dimension itself is used.
            ResourceLocation srcLoc = useMod.sourceDimension() != null
                    ? ResourceLocation.tryParse(useMod.sourceDimension())
                    : dimLoc; // default: same dimension
            if (srcLoc == null) {
                LOGGER.warn("[dimconfig terrain] Cannot parse use_mod source_dimension '{}' — skipping", useMod.sourceDimension());
                return null;
            }
            ResourceKey<Level> srcKey = ResourceKey.create(Registries.DIMENSION, srcLoc);
            Optional<byte[]> modBytes = ModJarScanner.readDimJsonFromMod(useMod.modId(), srcKey);
            if (modBytes.isPresent()) return modBytes.get();
            LOGGER.warn("[dimconfig terrain] Terrain routing: {} → use_mod({}) — mod not loaded or no dim JSON; falling back to vanilla", dimLoc, useMod.modId());
            // Fallback: a missing mod or missing JSON still yields the vanilla stem if one exists.
            return readVanillaDimJson(dimLoc);
        }

        // Any other action type gives no bytes, so the caller skips the dimension.
        return null;
    }

    /**
     * Builds the short text shown in the routing log line, adding the source or mod id where the
     * action carries one.
     */
    private static String terrainActionLabel(TerrainRoutingAction action) {
        if (action instanceof TerrainRoutingAction.Pin) return "pin";
        if (action instanceof TerrainRoutingAction.RestoreVanilla) return "restore_vanilla";
        if (action instanceof TerrainRoutingAction.ForwardFrom fwd) return "forward_from(" + fwd.sourceDimension() + ")";
        if (action instanceof TerrainRoutingAction.UseMod useMod) return "use_mod(" + useMod.modId() + ")";
        // Other action types are shown by their lower-cased simple class name.
        return action.getClass().getSimpleName().toLowerCase(Locale.ROOT);
    }

    // -------------------------------------------------------------------------
    // Vanilla dim JSON reader
    // -------------------------------------------------------------------------

    /**
     * Reads the vanilla dim JSON for {@code dimLoc} from either the MC jar
     * ({@code /data/<ns>/dimension/<path>.json}) or the mod's bundled resources
     * ({@code /dimconfig/vanilla_dim/<path>.json}).
     *
     * @return the raw JSON bytes, or {@code null} if unavailable
     */
    @Nullable
    private static byte[] readVanillaDimJson(ResourceLocation dimLoc) {
        // Primary: MC jar path
        String classpathPath = "/data/" + dimLoc.getNamespace() + "/dimension/" + dimLoc.getPath() + ".json";
        // The absolute path is looked up from the class's loader, which also serves the game jar's
        // data resources.
        InputStream is = VanillaPackResources.class.getResourceAsStream(classpathPath);
        if (is == null) {
            // Fallback: dimconfig bundled vanilla copies
            String bundledPath = "/dimconfig/vanilla_dim/" + dimLoc.getPath() + ".json";
            is = DimensionJsonRouter.class.getResourceAsStream(bundledPath);
            // The bundled copy is found by the dimension's path alone, so the namespace plays no
            // part in this second lookup.
            if (is != null) {
                LOGGER.debug("[dimconfig terrain] Using bundled vanilla copy for {} (not present in MC jar)", dimLoc);
            }
        }
        if (is == null) {
            // The message names the game jar path even when the bundled lookup also missed.
            LOGGER.warn("[dimconfig terrain] No vanilla dim JSON at {} — restore_vanilla skipped", classpathPath);
            return null;
        }
        // Closes whichever of the two streams was found, including when reading fails.
        try (InputStream toClose = is) {
            return toClose.readAllBytes();
        } catch (IOException e) {
            LOGGER.warn("[dimconfig terrain] Failed to read vanilla dim JSON from {}: {}", classpathPath, e.getMessage());
            return null;
        }
    }

    /**
     * Serves the snapshot's shared worldgen files ({@code terrain-snapshot/worldgen/<dir>/}, as
     * {@code minecraft:}) and each namespace folder's files except its level stems, rewritten
     * into {@code dimconfig:} by {@link DfNamespaceRewriter}. Then, for each pinned dimension that
     * a mod provides a dim JSON for, adds that level stem as a reference file under
     * {@code terrain_router/modded_level_stem/<namespace>/<path>.json} in the {@code dimconfig}
     * namespace of the virtual pack.
     */
    private static void addAllPinOverrides(Map<ResourceLocation, byte[]> overrides, Path configDir,
                                            Set<ResourceLocation> pinnedDims) {
        // The snapshot files are read only when this folder exists, while the rewriter and the
        // stem references below run either way.
        Path snapshotDir = configDir.resolve("terrain-snapshot");
        if (Files.isDirectory(snapshotDir)) {
            // These two shared folders are served under the minecraft namespace and keep their
            // file names.
            addSnapshotFilesToOverrides(overrides, snapshotDir.resolve("worldgen/multi_noise_biome_source_parameter_list"),
                    "worldgen/multi_noise_biome_source_parameter_list/");
            addSnapshotFilesToOverrides(overrides, snapshotDir.resolve("worldgen/noise_settings"), "worldgen/noise_settings/");
            try (Stream<Path> nsDirs = Files.list(snapshotDir)) {
                // Every other subfolder is taken as a namespace; the shared worldgen folder is
                // excluded so it is not served a second time under a worldgen namespace.
                nsDirs.filter(Files::isDirectory).filter(d -> !d.getFileName().toString().equals("worldgen"))
                        .forEach(nsDir -> addNamespacedSnapshotFiles(overrides, nsDir));
            } catch (IOException e) {
                LOGGER.warn("[dimconfig terrain] Failed to list snapshot dir {}: {}", snapshotDir, e.getMessage());
            }
        }
        // Runs after the snapshot files are in the map, so it sees them, and before the reference
        // stems are added.
        DfNamespaceRewriter.apply(overrides, snapshotDir, pinnedDims);
        for (ResourceLocation dim : pinnedDims) {
            ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION, dim);
            // A pinned dimension that no mod provides a dim JSON for gets no reference file.
            Optional<byte[]> moddedStem = ModJarScanner.readDimJson(dimKey);
            if (moddedStem.isPresent()) {
                // For a pinned mymod:deep the key is
                // dimconfig:terrain_router/modded_level_stem/mymod/deep.json, away from the
                // dimension folder the game reads stems from.
                ResourceLocation refKey = ResourceLocation.fromNamespaceAndPath(
                        PACK_ID.split(":")[0],
                        "terrain_router/modded_level_stem/" + dim.getNamespace() + "/" + dim.getPath() + ".json");
                overrides.put(refKey, moddedStem.get());
                LOGGER.info("[dimconfig terrain] Stored modded level stem reference for {} as {}", dim, refKey);
            }
        }
    }

    /**
     * Adds all JSON files under {@code nsDir} as overrides for the given namespace.
     * File paths are stored relative to {@code nsDir} with forward-slash separators.
     */
    private static void addNamespacedSnapshotFiles(Map<ResourceLocation, byte[]> overrides,
                                                    Path nsDir) {
        // The folder name becomes the namespace of every file found below it.
        String namespace = nsDir.getFileName().toString();
        try (Stream<Path> files = Files.walk(nsDir)) {
            files.filter(Files::isRegularFile)
                .filter(p -> p.toString().endsWith(".json"))
                .forEach(file -> {
                    // Separators are turned into forward slashes, because resource paths always
                    // use slashes whatever the file system uses.
                    String relPath = nsDir.relativize(file).toString().replace('\\', '/');
                    // For example mymod/foo.json is skipped, while
                    // mymod/worldgen/noise_settings/deep.json becomes
                    // mymod:worldgen/noise_settings/deep.json.
                    if (!relPath.contains("/")) return; // skip top-level files — only sub-directory structure matters
                    // Level stems come from the routing rules alone; the snapshot's live stems are not served.
                    if (relPath.startsWith("dimension/")) return;
                    // This skip also keeps the snapshot from overwriting the stem bytes that the
                    // routing loop stored under the same dimension key.
                    ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(namespace, relPath);
                    try {
                        // A file that cannot be read is only logged, and the walk goes on with the
                        // rest.
                        overrides.put(rl, Files.readAllBytes(file));
                    } catch (IOException e) {
                        LOGGER.warn("[dimconfig terrain] Failed to read snapshot file {}: {}", file, e.getMessage());
                    }
                });
        } catch (IOException e) {
            LOGGER.warn("[dimconfig terrain] Failed to walk snapshot namespace dir {}: {}", nsDir, e.getMessage());
        }
    }

    /** Adds preset file overrides for the RestoreVanilla action.
     *
     * <p>Includes:
     * 1. multi_noise biome source parameter list (biomes, climate, spawn)
     * 2. noise_settings (terrain density, surface rules, noise router)
     *
     * <p>All override paths are minecraft-namespaced and taken from the vanilla resources.
     */
    private static void addPresetOverrides(Map<ResourceLocation, byte[]> overrides,
    								   TerrainRoutingAction action, Path configDir) {
        // Called for every non-pin action, but only restore_vanilla adds anything; both files are
        // fixed to the overworld.
        if (action instanceof TerrainRoutingAction.RestoreVanilla) {
            // Multi-noise biome source parameter list
            byte[] presetBytes = readVanillaResourceBytes(
                    "/data/minecraft/worldgen/multi_noise_biome_source_parameter_list/overworld.json");
            // A missing vanilla file leaves that key out and is logged only at debug level.
            if (presetBytes != null) {
                overrides.put(ResourceLocation.fromNamespaceAndPath("minecraft",
                        "worldgen/multi_noise_biome_source_parameter_list/overworld.json"), presetBytes);
            }

            // Noise settings override (terrain density, surface rules, noise router)
            byte[] noiseBytes = readVanillaResourceBytes(
                    "/data/minecraft/worldgen/noise_settings/overworld.json");
            if (noiseBytes != null) {
                overrides.put(ResourceLocation.fromNamespaceAndPath("minecraft",
                        "worldgen/noise_settings/overworld.json"), noiseBytes);
            }
        }

    	}

    private static void addSnapshotFilesToOverrides(
    		Map<ResourceLocation, byte[]> overrides,
    		Path dir,
    		String resourcePrefix
    ) {
        // A missing preset folder is not an error, so that kind of file is simply not served.
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> filePaths = Files.list(dir)) {
        	filePaths
        		.filter(Files::isRegularFile)
        		.filter(p -> p.getFileName().toString().endsWith(".json"))
        		.forEach(file -> {
                // File name without the ".json" extension (e.g. "overworld")
                String fileName = file.getFileName().toString();
                // Removes the five characters of .json, so overworld.json gives overworld, and the
                // key becomes the prefix plus the file name again.
                String name = fileName.substring(0, fileName.length() - 5);
                try {
                    byte[] data = Files.readAllBytes(file);
                    overrides.put(
                    		ResourceLocation.fromNamespaceAndPath(
                    				"minecraft", resourcePrefix + name + ".json"),
                    		data);
                } catch (IOException e) {
                    // The warning names the file without its extension and does not stop the
                    // listing.
                    LOGGER.warn("[dimconfig terrain] Failed to read pinned file '{}': {}",
                            name, e.getMessage());
                }
            });
        } catch (IOException e) {
            LOGGER.warn("[dimconfig terrain] Failed to list pinned files in '{}': {}", dir, e.getMessage());
        }
    }

    /**
     * Unlike the dim JSON reader, there is no bundled fallback here, and a missing file is logged
     * only at debug level.
     */
    @Nullable
    private static byte[] readVanillaResourceBytes(String classpathPath) {
        // A null stream is allowed in try-with-resources and is just not closed, so the null check
        // can sit inside the block.
        try (InputStream is = VanillaPackResources.class.getResourceAsStream(classpathPath)) {
            if (is == null) {
                LOGGER.debug("[dimconfig terrain] No vanilla resource at {}", classpathPath);
                return null;
            }
            return is.readAllBytes();
        } catch (IOException e) {
            LOGGER.warn("[dimconfig terrain] Failed to read vanilla resource from {}: {}", classpathPath, e.getMessage());
            return null;
        }
    }

}
