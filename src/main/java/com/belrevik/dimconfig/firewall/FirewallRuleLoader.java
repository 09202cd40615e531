package com.belrevik.dimconfig.firewall;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

import org.slf4j.Logger;

/**
 * Registers with the NeoForge resource reload pipeline to load firewall rule
 * files from the {@code config/dimconfig/} directory directly from disk.
 *
 * <h3>File format</h3>
 * <pre>
 * // config/dimconfig/nether.json
 * {
 *   "mode": "ALLOWLIST",
 *   "dimensions": ["minecraft:the_nether", "mymod:*"],
 *   "sources": [{"namespace": "minecraft"}, {"resource_key": "mymod:hostile_mob"}]
 * }
 *
 * // config/dimconfig/rules.json  (multi-rule envelope)
 * {
 *   "rules": [
 *     { "mode": "ALLOWLIST", "dimensions": ["minecraft:overworld"], "sources": [{"namespace": "minecraft"}] },
 *     { "mode": "DENYLIST",  "dimensions": ["mymod:*"],             "sources": [{"namespace": "minecraft"}] }
 *   ]
 * }
 * </pre>
 *
 * <p>Every {@code .json} file under the directory is scanned, except files whose
 * name starts with {@code _} and files inside the {@code terrain-snapshot}
 * subdirectory.  Files without a {@code mode} or {@code rules} key are skipped.
 *
 * <h3>Reload timing</h3>
 * <p>The filesystem scan runs on the {@code bgExecutor} thread (not the main
 * thread), keeping file I/O off the server tick.  The registry swap is applied
 * on the {@code gameExecutor} thread.
 */
public final class FirewallRuleLoader implements PreparableReloadListener {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();

    /** Subdirectory inside {@code config/} where firewall files live. */
    private static final String CONFIG_SUBDIR = "dimconfig";

    /**
     * Registers this listener so the registry is rebuilt on every resource reload.
     */
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new FirewallRuleLoader());
    }

    // ── PreparableReloadListener ──────────────────────────────────────────────

    @Override
    public CompletableFuture<Void> reload(PreparationBarrier barrier,
                                          ResourceManager manager,
                                          ProfilerFiller prepProfiler,
                                          ProfilerFiller reloadProfiler,
                                          Executor bgExecutor,
                                          Executor gameExecutor) {
        // The disk scan runs on bgExecutor. barrier.wait holds the result until every listener has
        // prepared, and only then is the registry swapped on gameExecutor.
        return CompletableFuture.supplyAsync(FirewallRuleLoader::loadFromConfigDir, bgExecutor)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(FirewallRegistry::rebuild, gameExecutor);
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Synchronously loads and returns all firewall rules currently present
     * in {@code config/dimconfig/} without rebuilding the registry.
     */
    static List<FirewallRule> loadRulesSync() {
        // Performs file I/O on the calling thread and leaves the published registry untouched.
        return loadFromConfigDir();
    }

    /**
     * Rescans {@code config/dimconfig/} immediately and rebuilds the registry.
     *
     * @return the newly loaded rule list
     */
    public static List<FirewallRule> reloadNow() {
        // Runs the scan on the calling thread. An empty result, e.g. after a directory failure,
        // still replaces the registry and clears every rule.
        List<FirewallRule> rules = loadFromConfigDir();
        FirewallRegistry.rebuild(rules);
        return rules;
    }

    // ── Internal loading ──────────────────────────────────────────────────────

    private static List<FirewallRule> loadFromConfigDir() {
        Path configDir = FMLPaths.CONFIGDIR.get().resolve(CONFIG_SUBDIR);
        try {
            // Creating the directory first lets Files.walk succeed on a fresh install. If creation
            // fails, the empty list returned here is turned into an empty registry by a rebuild.
            Files.createDirectories(configDir);
        } catch (IOException e) {
            LOGGER.error("[dimconfig firewall] Failed to create config directory {}: {}", configDir, e.getMessage());
            return List.of();
        }

        List<FirewallRule> rules = new ArrayList<>();
        int fileCount = 0;

        // Walks recursively, so rule files in subdirectories load too. The walk stream holds open
        // directories and must be closed.
        try (Stream<Path> files = Files.walk(configDir)) {
            Iterable<Path> jsonFiles = files
                    .filter(p -> p.toString().endsWith(".json"))
                    .filter(p -> !p.getFileName().toString().startsWith("_"))::iterator;

            for (Path file : jsonFiles) {
                // Skip files inside the terrain snapshot directory — those have
                // a different format.
                if (file.startsWith(configDir.resolve("terrain-snapshot"))) {
                    continue;
                }
                // A file's rules are added only after the whole file parses, so one bad rule in an
                // envelope drops every rule of that file. Other files still load. Only the listed
                // exception types are caught; a missing "mode" or "dimensions" key is a
                // NullPointerException.
                try (Reader reader = Files.newBufferedReader(file)) {
                    List<FirewallRule> parsed = parseFile(reader, file);
                    rules.addAll(parsed);
                    // Counts every file that parsed, including files that yielded no rules.
                    fileCount++;
                    LOGGER.debug("[dimconfig firewall] Loaded {} rule(s) from {}", parsed.size(), file.getFileName());
                } catch (IOException | JsonParseException | IllegalArgumentException
                         | NullPointerException e) {
                    LOGGER.error("[dimconfig firewall] Failed to parse {}: {}", file, e.getMessage());
                }
            }
        } catch (IOException e) {
            LOGGER.error("[dimconfig firewall] Failed to scan config directory {}: {}", configDir, e.getMessage());
            return List.of();
        }

        LOGGER.info("[dimconfig firewall] Loaded {} rule(s) from {} file(s) in {}", rules.size(), fileCount, configDir);
        return rules;
    }

    private static List<FirewallRule> parseFile(Reader reader, Path file) {
        // Gson returns null for an empty file, which yields no rules instead of failing.
        JsonObject root = GSON.fromJson(reader, JsonObject.class);
        if (root == null) return List.of();

        List<FirewallRule> rules = new ArrayList<>();

        // If both keys exist, "rules" wins and a root-level "mode" is ignored.
        if (root.has("rules")) {
            // Multi-rule envelope: {"rules": [ {...}, {...} ]}
            JsonArray arr = root.getAsJsonArray("rules");
            for (JsonElement elem : arr) {
                // Non-object entries in the array are skipped without a log line.
                if (elem.isJsonObject()) {
                    rules.add(parseRule(elem.getAsJsonObject(), file));
                }
            }
        } else if (root.has("mode")) {
            // Single rule directly in file
            rules.add(parseRule(root, file));
        } else {
            LOGGER.debug("[dimconfig firewall] Skipping {} — no 'mode' or 'rules' key found", file.getFileName());
        }

        return rules;
    }

    private static FirewallRule parseRule(JsonObject obj, Path file) {
        // An unknown mode throws IllegalArgumentException here, and the whole file is dropped.
        FirewallRule.Mode mode = FirewallRule.Mode.parse(obj.get("mode").getAsString());

        List<String> dimensions = new ArrayList<>();
        for (JsonElement e : obj.getAsJsonArray("dimensions")) {
            dimensions.add(e.getAsString());
        }

        List<FirewallSource> sources = new ArrayList<>();
        // sources is optional. With none, an ALLOWLIST rule blocks every entity in its dimensions.
        if (obj.has("sources")) {
            for (JsonElement e : obj.getAsJsonArray("sources")) {
                JsonObject src = e.getAsJsonObject();
                // If an entry has both keys, namespace is used and resource_key is ignored.
                if (src.has("namespace")) {
                    sources.add(new FirewallSource.NamespaceSource(src.get("namespace").getAsString()));
                } else if (src.has("resource_key")) {
                    sources.add(new FirewallSource.ResourceKeySource(src.get("resource_key").getAsString()));
                } else {
                    LOGGER.warn("[dimconfig firewall] Unknown source format in {} — skipping entry", file.getFileName());
                }
            }
        }

        TerrainRoutingAction terrainRouting = null;
        if (obj.has("terrain_routing")) {
            // An IllegalArgumentException from terrain_routing or seed drops only that part. The
            // rule still loads with null there.
            try {
                terrainRouting = TerrainRoutingAction.parse(obj.getAsJsonObject("terrain_routing"));
            } catch (IllegalArgumentException e) {
                LOGGER.warn("[dimconfig firewall] Invalid terrain_routing in {}: {} — ignoring", file.getFileName(), e.getMessage());
            }
        }

        SeedAction seedAction = null;
        if (obj.has("seed")) {
            try {
                seedAction = SeedAction.parse(obj.getAsJsonObject("seed"));
            } catch (IllegalArgumentException e) {
                LOGGER.warn("[dimconfig firewall] Invalid seed in {}: {} — ignoring", file.getFileName(), e.getMessage());
            }
        }

        // The copies make the rule's lists immutable; List.copyOf also rejects null entries.
        return new FirewallRule(mode, List.copyOf(dimensions), List.copyOf(sources), terrainRouting, seedAction);
    }
}
