/*
 * Finds dimension and noise-settings JSON resources inside each loaded mod's JAR, using the root
 * path the mod list reports, and separately reads dimension folders from the world save on disk.
 * Lookups for one dimension turn its key into the path data/<namespace>/dimension/<path>.json.
 * readDimJson and findDimJsonModId walk the mods sorted by mod ID and keep the last match, so the
 * alphabetically last provider wins, while readDimJsonFromMod reads from one named mod. All
 * methods are static and share no state besides the logger, and a failure in one mod is caught so
 * it only drops that mod from the scan.
 */
package com.belrevik.dimconfig.firewall;

import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforgespi.language.IModInfo;

import org.slf4j.Logger;

/**
 * Scans mod JARs for dimension data overrides.
 */
public final class ModJarScanner {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Only static methods exist, so the class is never instantiated.
     */
    private ModJarScanner() {}

    /**
     * Scans all mod JARs for {@code data/minecraft/dimension/*.json}
     * and {@code data/minecraft/worldgen/noise_settings/*.json} files.
     *
     * @return mod ID -> set of matching JAR-internal paths
     */
    public static Map<String, Set<Path>> findDimOverridesByModId() {
        // Only mods with at least one match get an entry, so an empty map means no mod ships
        // either kind of file.
        Map<String, Set<Path>> result = new HashMap<>();

        ModList.get().getMods().forEach(modInfo -> {
            try {
                // Any exception from resolving the root or walking it lands in the catch below, so
                // one failing mod only drops that mod from the map.
                Path root = modInfo.getOwningFile().getFile().getSecureJar().getRootPath();
                Set<Path> paths = new HashSet<>();

                // Both folders feed the same set, and the walked paths keep the JAR root as
                // prefix, so callers can read them directly with Files.
                collectJsonPaths(root, "data/minecraft/dimension", paths);
                collectJsonPaths(root, "data/minecraft/worldgen/noise_settings", paths);

                if (!paths.isEmpty()) {
                    result.put(modInfo.getModId(), paths);
                }
            } catch (Exception e) {
                LOGGER.debug("[dimconfig terrain] Skipping mod '{}' in dim-override scan: {}",
                        modInfo.getModId(), e.getMessage());
            }
        });

        return result;
    }

    /**
     * Searches all mod JARs for {@code data/<namespace>/dimension/<path>.json} and returns bytes
     * of the highest-priority mod's version (alphabetically last modId wins).
     */
    public static Optional<byte[]> readDimJson(ResourceKey<Level> dim) {
        // For example, the key minecraft:overworld gives data/minecraft/dimension/overworld.json.
        String relativePath = "data/" + dim.location().getNamespace() + "/dimension/"
                + dim.location().getPath() + ".json";

        byte[] result = null;

        // Mods are sorted by ascending mod ID, and a later hit overwrites an earlier one; if
        // "alpha" and "zeta" both ship the file, zeta's bytes are returned. The minecraft entry
        // takes part in the sort here.
        List<IModInfo> sortedMods = ModList.get().getMods().stream()
                .sorted(Comparator.comparing(m -> m.getModId()))
                .toList();

        for (IModInfo modInfo : sortedMods) {
            try {
                Path root = modInfo.getOwningFile().getFile().getSecureJar().getRootPath();
                Path file = root.resolve(relativePath);
                if (Files.exists(file)) {
                    // Every JAR that has the file is read, not only the final winner.
                    result = Files.readAllBytes(file);
                    LOGGER.debug("[dimconfig terrain] Found dim JSON for '{}' in mod '{}'",
                            dim.location(), modInfo.getModId());
                }
            } catch (Exception e) {
                // A failure in one mod leaves any bytes read from an earlier mod in place.
                LOGGER.debug("[dimconfig terrain] Error reading dim JSON from mod '{}': {}",
                        modInfo.getModId(), e.getMessage());
            }
        }

        // Empty only when no mod's JAR has the file or every read failed.
        return Optional.ofNullable(result);
    }

    /**
     * Enumerates all dimension IDs found under {@code data/<namespace>/dimension/} in the JARs
     * of all loaded mods. Overworld, Nether, and End are always included.
     */
    public static Set<ResourceLocation> collectAllDimensionIds() {
        Set<ResourceLocation> result = new HashSet<>();
        // The three vanilla dimensions are seeded first, so they appear even when no JAR lists
        // them.
        result.add(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
        result.add(ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether"));
        result.add(ResourceLocation.fromNamespaceAndPath("minecraft", "the_end"));

        ModList.get().getMods().forEach(modInfo -> {
            try {
                Path root = modInfo.getOwningFile().getFile().getSecureJar().getRootPath();
                Path dataDir = root.resolve("data");
                // Mods without a data folder add nothing; the return leaves only this mod's
                // lambda.
                if (!Files.isDirectory(dataDir)) return;
                // Files.list goes one level deep, so each child directory is treated as a
                // namespace.
                try (Stream<Path> nsDirs = Files.list(dataDir)) {
                    nsDirs.filter(Files::isDirectory).forEach(nsDir -> {
                        String namespace = nsDir.getFileName().toString();
                        Path dimDir = nsDir.resolve("dimension");
                        if (!Files.isDirectory(dimDir)) return;
                        // Files.walk is recursive, so nested files give nested IDs;
                        // data/foo/dimension/caves/deep.json becomes foo:caves/deep.
                        try (Stream<Path> dimFiles = Files.walk(dimDir)) {
                            dimFiles.filter(Files::isRegularFile)
                                    .filter(p -> p.toString().endsWith(".json"))
                                    .forEach(f -> {
                                        Path rel = dimDir.relativize(f);
                                        // Separators are turned into '/' so the ID path looks the
                                        // same on every file system.
                                        String pathStr = rel.toString().replace('\\', '/');
                                        if (pathStr.endsWith(".json")) {
                                            // Cuts the five characters of ".json" from the end.
                                            pathStr = pathStr.substring(0, pathStr.length() - 5);
                                        }
                                        // tryParse gives null for a string that is not a valid ID,
                                        // and such files are skipped.
                                        ResourceLocation rl = ResourceLocation.tryParse(namespace + ":" + pathStr);
                                        if (rl != null) result.add(rl);
                                    });
                        } catch (IOException ignored) {}
                    });
                } catch (IOException ignored) {}
            } catch (Exception e) {
                LOGGER.debug("[dimconfig terrain] Skipping mod '{}' in all-dim scan: {}",
                        modInfo.getModId(), e.getMessage());
            }
        });

        return result;
    }

    /**
     * Returns the modId of the last non-vanilla mod (alphabetically by modId) that ships
     * a dim JSON override for {@code dim}.
     */
    public static Optional<String> findDimJsonModId(ResourceKey<Level> dim) {
        String relativePath = "data/" + dim.location().getNamespace() + "/dimension/"
                + dim.location().getPath() + ".json";
        String winningModId = null;
        // The minecraft entry is filtered out, so vanilla is never reported as the provider;
        // otherwise the order is the same ascending sort as readDimJson.
        List<IModInfo> sortedMods = ModList.get().getMods().stream()
                .filter(m -> !m.getModId().equals("minecraft"))
                .sorted(Comparator.comparing(m -> m.getModId()))
                .toList();
        for (IModInfo modInfo : sortedMods) {
            try {
                Path root = modInfo.getOwningFile().getFile().getSecureJar().getRootPath();
                Path file = root.resolve(relativePath);
                // Only presence is checked here; no bytes are read.
                if (Files.exists(file)) {
                    // A later match overwrites an earlier one, so the alphabetically last provider
                    // is returned.
                    winningModId = modInfo.getModId();
                    LOGGER.debug("[dimconfig terrain] findDimJsonModId: '{}' provides dim JSON for '{}'",
                            modInfo.getModId(), dim.location());
                }
            } catch (Exception e) {
                LOGGER.debug("[dimconfig terrain] findDimJsonModId: error checking mod '{}': {}",
                        modInfo.getModId(), e.getMessage());
            }
        }
        return Optional.ofNullable(winningModId);
    }

    /**
     * Reads the raw dim JSON bytes for {@code dim} directly from the named mod's JAR file.
     * Returns empty if the mod is not in ModList or the JSON is absent from its JAR.
     */
    public static Optional<byte[]> readDimJsonFromMod(String modId, ResourceKey<Level> dim) {
        String relativePath = "data/" + dim.location().getNamespace() + "/dimension/"
                + dim.location().getPath() + ".json";
        // The mod ID must match exactly; an unknown mod gives an empty result without any log
        // line.
        return ModList.get().getMods().stream()
                .filter(m -> m.getModId().equals(modId))
                .findFirst()
                .flatMap(modInfo -> {
                    try {
                        Path root = modInfo.getOwningFile().getFile().getSecureJar().getRootPath();
                        Path file = root.resolve(relativePath);
                        if (Files.exists(file)) {
                            LOGGER.debug("[dimconfig terrain] readDimJsonFromMod: '{}' provides dim JSON for '{}'",
                                    modId, dim.location());
                            // A read error is caught below and turns into an empty result.
                            return Optional.of(Files.readAllBytes(file));
                        }
                        LOGGER.debug("[dimconfig terrain] readDimJsonFromMod: '{}' does not provide dim JSON for '{}'",
                                modId, dim.location());
                    } catch (Exception e) {
                        LOGGER.debug("[dimconfig terrain] readDimJsonFromMod: error reading from mod '{}': {}",
                                modId, e.getMessage());
                    }
                    // Reached when the file is absent or reading failed.
                    return Optional.empty();
                });
    }

    /**
     * Collects dimension IDs from the level save's {@code dimensions/} directory.
     *
     * <p>Expected layout: {@code <gameDir>/<level-name>/dimensions/<namespace>/<path>/}
     */
    public static Set<ResourceLocation> collectSaveDimensionIds() {
        Set<ResourceLocation> result = new HashSet<>();
        Path gameDir = FMLPaths.GAMEDIR.get();

        // "world" is used when server.properties is missing, cannot be read, or has no level-name
        // key.
        String levelName = "world";
        Path serverProps = gameDir.resolve("server.properties");
        if (Files.exists(serverProps)) {
            try {
                Properties props = new Properties();
                try (BufferedReader reader = Files.newBufferedReader(serverProps)) {
                    props.load(reader);
                }
                levelName = props.getProperty("level-name", "world");
            } catch (IOException ignored) {}
        }

        // For example, level-name=myworld gives <gameDir>/myworld/dimensions.
        Path dimensionsDir = gameDir.resolve(levelName).resolve("dimensions");
        // Unlike collectAllDimensionIds, the vanilla dimensions are not added, so a missing folder
        // gives an empty set.
        if (!Files.isDirectory(dimensionsDir)) return result;

        try (Stream<Path> nsDirs = Files.list(dimensionsDir)) {
            // Only two directory levels are read, namespace and then path; dimensions/foo/bar/
            // gives foo:bar, and deeper folders are not followed.
            nsDirs.filter(Files::isDirectory).forEach(nsDir -> {
                String ns = nsDir.getFileName().toString();
                try (Stream<Path> pathDirs = Files.list(nsDir)) {
                    pathDirs.filter(Files::isDirectory).forEach(pathDir -> {
                        String path = pathDir.getFileName().toString();
                        // Folder names that are not a valid ID make tryParse return null and are
                        // skipped.
                        ResourceLocation rl = ResourceLocation.tryParse(ns + ":" + path);
                        if (rl != null) result.add(rl);
                    });
                } catch (IOException ignored) {}
            });
        } catch (IOException e) {
            LOGGER.debug("[dimconfig terrain] Failed to scan save dimensions dir: {}", e.getMessage());
        }

        if (!result.isEmpty()) {
            LOGGER.debug("[dimconfig terrain] Found {} dimension(s) in level save: {}", result.size(), result);
        }
        return result;
    }

    /**
     * Adds every .json file found at any depth under root/subdir. A missing folder is a no-op, and
     * IO errors go to the caller, which catches them per mod.
     */
    private static void collectJsonPaths(Path root, String subdir, Set<Path> out) throws IOException {
        Path dir = root.resolve(subdir);
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> stream = Files.walk(dir)) {
            stream.filter(Files::isRegularFile)
                  .filter(p -> p.toString().endsWith(".json"))
                  .forEach(out::add);
        }
    }
}
