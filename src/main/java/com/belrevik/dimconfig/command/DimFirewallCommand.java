/*
 * Registers an operator-only /dimfirewall command tree whose five subcommands report on and
 * refresh the worldgen firewall. snapshot runs WorldgenSnapshotScanner, has WorldgenSnapshotWriter
 * persist the result under the dimconfig config folder, and echoes a summary built from the scan.
 * reload re-reads the rule files and then revalidates noise settings against the live registries.
 * rules and inspect format the rules returned by FirewallRegistry, with inspect keeping only rules
 * whose dimension patterns match one id. diagnose walks every loaded level and compares its
 * generator's noise settings with any configured override; formatSources and terrainActionLabel
 * keep the rules and inspect listings in one format.
 */
package com.belrevik.dimconfig.command;

import com.belrevik.dimconfig.duck.NoiseSettingsOverride;
import com.belrevik.dimconfig.firewall.FirewallRegistry;
import com.belrevik.dimconfig.firewall.FirewallRule;
import com.belrevik.dimconfig.firewall.FirewallRuleLoader;
import com.belrevik.dimconfig.firewall.FirewallSource;
import com.belrevik.dimconfig.firewall.SeedAction;
import com.belrevik.dimconfig.firewall.TerrainRoutingAction;
import com.belrevik.dimconfig.firewall.WorldgenSnapshotScanner;
import com.belrevik.dimconfig.firewall.WorldgenSnapshotWriter;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class DimFirewallCommand {

    private static final Logger LOGGER = LogUtils.getLogger();

    private DimFirewallCommand() {}

    /**
     * The permission check sits on the root literal, so every subcommand needs permission level 2.
     * Only inspect takes an argument, a resource location naming the dimension.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("dimfirewall")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("snapshot")
                                .executes(DimFirewallCommand::executeSnapshot))
                        .then(Commands.literal("reload")
                                .executes(DimFirewallCommand::executeReload))
                        .then(Commands.literal("rules")
                                .executes(DimFirewallCommand::executeRules))
                        .then(Commands.literal("inspect")
                                .then(Commands.argument("dim", ResourceLocationArgument.id())
                                        .executes(DimFirewallCommand::executeInspect)))
                        .then(Commands.literal("diagnose")
                                .executes(DimFirewallCommand::executeDiagnose))
        );
    }

    // -------------------------------------------------------------------------
    // snapshot
    // -------------------------------------------------------------------------

    private static int executeSnapshot(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.getServer();
        // The same directory is handed to both the scanner and the writer, so the scan and the
        // written snapshot file share one location.
        Path configDir = FMLPaths.CONFIGDIR.get().resolve("dimconfig");

        // Throwable rather than Exception is caught so that errors as well as exceptions reach the
        // sender as a failure message and a result of 0, instead of escaping into the command
        // dispatcher. Success returns 1.
        try {
            WorldgenSnapshotScanner.SnapshotResult result = WorldgenSnapshotScanner.scan(server, configDir);
            Path snapshotFile = WorldgenSnapshotWriter.write(result, configDir);

            String summary = buildSummary(result, snapshotFile);

            // The true flag lets this feedback also be broadcast to other operators, while the
            // same text goes to the server log.
            source.sendSuccess(() -> Component.literal(summary), true);
            LOGGER.info(summary);
            return 1;
        } catch (Throwable e) {
            source.sendFailure(Component.literal("[dimconfig] Snapshot failed: " + e.getMessage()));
            LOGGER.error("[dimconfig] Snapshot failed", e);
            return 0;
        }
    }

    /**
     * Walks modNamespacesByDim as the list of snapshotted dimensions and looks every other
     * per-dimension map up by that key, with a fallback for each. An empty namespace set prints
     * "minecraft (vanilla only)"; a set holding foo and bar prints "minecraft, foo, bar" in the
     * set's iteration order.
     */
    private static String buildSummary(WorldgenSnapshotScanner.SnapshotResult result, Path snapshotFile) {
        StringBuilder sb = new StringBuilder();
        sb.append("[dimconfig] Worldgen snapshot — dimensions locked:\n");

        for (Map.Entry<ResourceKey<Level>, Set<String>> entry : result.modNamespacesByDim().entrySet()) {
            ResourceKey<Level> dimKey = entry.getKey();
            Set<String> namespaces = entry.getValue();
            // "unknown" is shown when the scan recorded no terrain source for this dimension.
            String terrainFrom = result.terrainPinnedFrom().getOrDefault(dimKey, "unknown");

            String nsDisplay = namespaces.isEmpty()
                    ? "minecraft (vanilla only)"
                    : "minecraft, " + String.join(", ", namespaces);

            // A null seed means no seed lock for the dimension. Noise settings are printed only
            // inside the seed bracket, so noise settings recorded without a seed never appear
            // here.
            Long seed = result.seedsByDim().get(dimKey);
            sb.append("  ").append(dimKey.location()).append(" — ").append(nsDisplay)
              .append(" (terrain pinned from: ").append(terrainFrom).append(")");
            if (seed != null) {
                sb.append(" [seed locked: ").append(seed);
                String noiseSettings = result.noiseSettingsByDim().get(dimKey);
                if (noiseSettings != null) sb.append(", noise: ").append(noiseSettings);
                sb.append("]");
            }
            sb.append("\n");

            // Detailed live stats line
            WorldgenSnapshotScanner.LiveSnapshotStats stats = result.liveStatsByDim()
                    .getOrDefault(dimKey, WorldgenSnapshotScanner.LiveSnapshotStats.EMPTY);
            // The Live line is printed only when at least one count is nonzero or a noise id
            // exists. A dimension with EMPTY stats therefore shows no line, and its LevelStem,
            // DimType and failure flags are not shown either.
            boolean hasDimStats = stats.biomes() > 0 || stats.noiseSettingsId() != null
                    || stats.placedFeatures() > 0 || stats.configuredFeatures() > 0;
            if (hasDimStats) {
                sb.append("    Live: ").append(stats.biomes()).append(" biomes, ")
                  .append(stats.noiseSettingsId() != null ? stats.noiseSettingsId() : "none").append(" noise settings, ")
                  .append(stats.placedFeatures()).append(" placed features, ")
                  .append(stats.configuredFeatures()).append(" configured features");
                if (!stats.levelStemCaptured()) sb.append(" [LevelStem FAILED]");
                if (!stats.dimensionTypeCaptured()) sb.append(" [DimType FAILED]");
                if (stats.failures() > 0) sb.append(", ").append(stats.failures()).append(" codec failure(s)");
                sb.append("\n");
            }
        }

        // Pool injectors are printed once for the whole snapshot, not per dimension.
        if (!result.poolInjectors().isEmpty()) {
            sb.append("Pool injectors (all dims): ").append(String.join(", ", result.poolInjectors())).append("\n");
        }

        // Global live stats
        boolean hasGlobal = result.globalDensityFunctions() > 0 || result.globalNoiseParams() > 0
                || result.globalStructures() > 0 || result.globalStructureSets() > 0
                || result.globalTemplatePools() > 0;
        // The global line appears only if some global count is positive. A nonzero codec failure
        // count on its own does not print it.
        if (hasGlobal) {
            sb.append("Global live: ")
              .append(result.globalDensityFunctions()).append(" density funcs, ")
              .append(result.globalNoiseParams()).append(" noise params, ")
              .append(result.globalStructures()).append(" structures, ")
              .append(result.globalStructureSets()).append(" structure sets, ")
              .append(result.globalTemplatePools()).append(" template pools");
            if (result.globalCodecFailures() > 0) sb.append(", ").append(result.globalCodecFailures()).append(" failure(s)");
            sb.append("\n");
        }

        sb.append("Dimensions not in this snapshot will receive all future mods freely.\n");
        sb.append("Terrain pin files: config/dimconfig/terrain-snapshot/\n");
        sb.append("Restart required for terrain pins to take effect.\n");
        // Only the file name is shown, not the full path returned by the writer.
        sb.append("Snapshot: ").append(snapshotFile.getFileName());

        return sb.toString();
    }

    // -------------------------------------------------------------------------
    // reload
    // -------------------------------------------------------------------------

    private static int executeReload(CommandContext<CommandSourceStack> ctx) {
        // Reload comes first so validation sees the new rules, checked against the server's
        // current registry access. The rule count is also the command result, so zero rules gives
        // a result of 0.
        List<FirewallRule> rules = FirewallRuleLoader.reloadNow();
        MinecraftServer server = ctx.getSource().getServer();
        FirewallRegistry.validateNoiseSettings(server.registryAccess());
        String msg = "[dimconfig] Firewall reloaded: " + rules.size() + " rule(s) from config/dimconfig/";
        ctx.getSource().sendSuccess(() -> Component.literal(msg), true);
        LOGGER.info(msg);
        return rules.size();
    }

    // -------------------------------------------------------------------------
    // rules
    // -------------------------------------------------------------------------

    private static int executeRules(CommandContext<CommandSourceStack> ctx) {
        // Rules are numbered from 1 in the order the registry returns them. Any mode other than
        // ALLOWLIST prints as denylist. A rule over the overworld with two sources prints like
        // "[1] allowlist | minecraft:overworld | 2 sources (foo, key:foo:bar)".
        List<FirewallRule> rules = FirewallRegistry.getRules();
        StringBuilder sb = new StringBuilder();
        sb.append("[dimconfig] ").append(rules.size()).append(" rule(s) loaded:");

        for (int i = 0; i < rules.size(); i++) {
            FirewallRule rule = rules.get(i);
            String modeStr = rule.mode() == FirewallRule.Mode.ALLOWLIST ? "allowlist" : "denylist";
            String dimsStr = String.join(", ", rule.dimensions());
            int srcCount = rule.sources().size();
            // Pluralises by exact count: 1 gives "1 source", while 0 or 2 give "0 sources" or "2
            // sources".
            String srcLabel = srcCount + (srcCount == 1 ? " source" : " sources") + " (" + formatSources(rule.sources()) + ")";
            sb.append("\n  [").append(i + 1).append("] ").append(modeStr).append(" | ")
              .append(dimsStr).append(" | ").append(srcLabel);
            if (rule.terrainRouting() != null) {
                sb.append(" [terrain: ").append(terrainActionLabel(rule.terrainRouting())).append("]");
            }
            // Only a Lock seed action is printed. Other SeedAction kinds, and a null action, fail
            // the pattern match and add nothing.
            if (rule.seedAction() instanceof SeedAction.Lock lock) {
                sb.append(" [seed: lock(").append(lock.seed()).append(")");
                if (lock.noiseSettings() != null) sb.append(", noise: ").append(lock.noiseSettings());
                sb.append("]");
            }
        }

        String msg = sb.toString();
        // false keeps this listing private to the sender; it is not broadcast or logged.
        ctx.getSource().sendSuccess(() -> Component.literal(msg), false);
        return rules.size();
    }

    // -------------------------------------------------------------------------
    // inspect <dim>
    // -------------------------------------------------------------------------

    private static int executeInspect(CommandContext<CommandSourceStack> ctx) {
        ResourceLocation dimLoc = ResourceLocationArgument.getId(ctx, "dim");
        String dimStr = dimLoc.toString();

        List<FirewallRule> rules = FirewallRegistry.getRules();
        List<FirewallRule> matching = new ArrayList<>();
        // The break adds each rule at most once even when several of its patterns match the id,
        // and it keeps the registry's rule order.
        for (FirewallRule rule : rules) {
            for (String pattern : rule.dimensions()) {
                if (FirewallRegistry.dimensionPatternMatches(pattern, dimStr)) {
                    matching.add(rule);
                    break;
                }
            }
        }

        // With no matching rule the command reports free passage and returns 0, the same value it
        // uses for a failure.
        if (matching.isEmpty()) {
            String msg = "[dimconfig] No active rules for " + dimStr + " — all worldgen passes through freely.";
            ctx.getSource().sendSuccess(() -> Component.literal(msg), false);
            return 0;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("[dimconfig] Active rules for ").append(dimStr).append(":");
        for (int i = 0; i < matching.size(); i++) {
            FirewallRule rule = matching.get(i);
            String action = rule.mode() == FirewallRule.Mode.ALLOWLIST ? "allows" : "blocks";
            sb.append("\n  [").append(i + 1).append("] ")
              .append(rule.mode() == FirewallRule.Mode.ALLOWLIST ? "allowlist" : "denylist")
              .append(" — ").append(action).append(": ")
              .append(formatSources(rule.sources()));
            if (rule.terrainRouting() != null) {
                sb.append(" [terrain: ").append(terrainActionLabel(rule.terrainRouting())).append("]");
            }
            if (rule.seedAction() instanceof SeedAction.Lock lock) {
                sb.append(" [seed: lock(").append(lock.seed()).append(")");
                if (lock.noiseSettings() != null) sb.append(", noise: ").append(lock.noiseSettings());
                sb.append("]");
            }
        }

        // Effective locked seed and noise settings, resolved by dimension key
        ResourceKey<Level> dimResKey = ResourceKey.create(Registries.DIMENSION, dimLoc);
        // The effective seed and noise settings are asked from FirewallRegistry by dimension key,
        // separately from the matching list above. They show the registry's own resolution when
        // several matching rules carry seed actions.
        OptionalLong lockedSeed = FirewallRegistry.getLockedSeed(dimResKey);
        if (lockedSeed.isPresent()) {
            sb.append("\nEffective locked seed: ").append(lockedSeed.getAsLong());
        }
        Optional<ResourceLocation> lockedNoise =
                FirewallRegistry.getLockedNoiseSettings(dimResKey);
        if (lockedNoise.isPresent()) {
            sb.append("\nEffective noise settings override: ").append(lockedNoise.get());
        }

        String msg = sb.toString();
        ctx.getSource().sendSuccess(() -> Component.literal(msg), false);
        // The command result is the number of matching rules.
        return matching.size();
    }

    // -------------------------------------------------------------------------
    // diagnose — show live noise_settings per dimension
    // -------------------------------------------------------------------------

    private static int executeDiagnose(CommandContext<CommandSourceStack> ctx) {
        // Every loaded level is listed and counted, whether or not its generator is noise-based.
        MinecraftServer server = ctx.getSource().getServer();
        int dimCount = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("[dimconfig] Worldgen diagnosis:");

        for (ServerLevel level : server.getAllLevels()) {
            ResourceKey<Level> dimKey = level.dimension();
            dimCount++;
            sb.append("\n  ").append(dimKey.location());

            ChunkGenerator gen = level.getChunkSource().getGenerator();
            if (gen instanceof NoiseBasedChunkGenerator noiseGen) {
                // A holder without a registry key prints the text "<direct/unkeyed>". The same
                // text is tested again further down to suppress the noise_settings hint.
                Holder<NoiseGeneratorSettings> settingsHolder =
                        noiseGen.generatorSettings();
                // Unwrap the holder key to get the string ID
                String settingsId = settingsHolder.unwrapKey()
                        .map(k -> k.location().toString())
                        .orElse("<direct/unkeyed>");
                sb.append("\n    Generator noise settings: ").append(settingsId);

                // Check if the override is still active on this generator
                boolean overrideActive = false;
                String overrideId = null;
                // Generators that do not implement NoiseSettingsOverride, and those whose override
                // is null, both report NO.
                if (noiseGen instanceof NoiseSettingsOverride overrideable) {
                    Holder<NoiseGeneratorSettings> override =
                            overrideable.dimconfig$getNoiseSettingsOverride();
                    if (override != null) {
                        overrideActive = true;
                        overrideId = override.unwrapKey()
                                .map(k -> k.location().toString())
                                .orElse("<direct/unkeyed>");
                    }
                }
                if (overrideActive) {
                    sb.append("\n    Override active: YES (").append(overrideId).append(")");
                } else {
                    sb.append("\n    Override active: NO");
                }

                // Check what is configured and whether it resolves in the registry
                Registry<NoiseGeneratorSettings> noiseRegistry =
                        server.registryAccess().registryOrThrow(Registries.NOISE_SETTINGS);

                // Configured noise settings come from the firewall registry by dimension key. When
                // present, the id is checked against the NOISE_SETTINGS registry, and an id that
                // does not resolve gets a spelling hint.
                Optional<ResourceLocation> configuredNoise =
                        FirewallRegistry.getLockedNoiseSettings(dimKey);
                if (configuredNoise.isPresent()) {
                    sb.append("\n    Configured noise_settings: ").append(configuredNoise.get());
                    ResourceKey<NoiseGeneratorSettings> configNoiseKey =
                            ResourceKey.create(Registries.NOISE_SETTINGS, configuredNoise.get());
                    if (noiseRegistry.getHolder(configNoiseKey).isEmpty()) {
                        sb.append(" [!] key not found in registry -- check spelling");
                    }
                } else {
                    sb.append("\n    Configured noise_settings: (none)");
                    String dimPath = dimKey.location().toString();
                    // With nothing configured, the hint suggests pinning the generator's current
                    // settings id. For example, a dimension minecraft:the_nether running
                    // minecraft:nether settings gets a hint to add "minecraft:nether". No hint is
                    // given when the settings id equals the dimension id or the holder is unkeyed.
                    if (!settingsId.equals(dimPath) && !settingsId.equals("<direct/unkeyed>")) {
                        sb.append(" [!] add \"noise_settings\": \"").append(settingsId).append("\"");
                    }
                }
                OptionalLong lockedSeed = FirewallRegistry.getLockedSeed(dimKey);
                if (lockedSeed.isPresent()) {
                    sb.append("\n    Locked seed: ").append(lockedSeed.getAsLong());
                } else {
                    sb.append("\n    Locked seed: (none)");
                }
            } else {
                sb.append("\n    Generator: not noise-based (no noise settings)");
            }
        }

        // The count is known only after the loop, so it is inserted afterwards at the end of the
        // header text. This offset must match the header appended before the loop, giving
        // "Worldgen diagnosis: (3 dimensions)".
        sb.insert("[dimconfig] Worldgen diagnosis:".length(), " (" + dimCount + " dimensions)");

        // List all valid noise_settings keys for reference
        sb.append("\n\n  Available noise_settings keys:");
        // Every registered noise settings key is listed in lexicographic order, as a reference for
        // the configured values and hints above.
        server.registryAccess()
                .registryOrThrow(Registries.NOISE_SETTINGS)
                .holders()
                .map(h -> h.key().location().toString())
                .sorted()
                .forEach(key -> sb.append("\n    ").append(key));

        String msg = sb.toString();
        ctx.getSource().sendSuccess(() -> Component.literal(msg), false);
        // The diagnosis is sent privately and also logged. The command result is the number of
        // levels.
        LOGGER.info(msg);
        return dimCount;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static String formatSources(List<FirewallSource> sources) {
        // Namespace sources print bare and resource-key sources get a "key:" prefix. Any other
        // source kind adds no text, so the joined list can hold fewer names than the source count
        // printed next to it.
        List<String> parts = new ArrayList<>(sources.size());
        for (FirewallSource s : sources) {
            if (s instanceof FirewallSource.NamespaceSource ns) {
                parts.add(ns.namespace());
            } else if (s instanceof FirewallSource.ResourceKeySource rks) {
                parts.add("key:" + rks.resourceKey());
            }
        }
        return String.join(", ", parts);
    }

    /**
     * Callers check for null before calling. Pin, RestoreVanilla and ForwardFrom get fixed labels,
     * with the forwarding source dimension included in the last. Any other variant falls back to
     * its lower-cased simple class name, so a class Foo prints "foo".
     */
    private static String terrainActionLabel(TerrainRoutingAction action) {
        if (action instanceof TerrainRoutingAction.Pin) return "pin";
        if (action instanceof TerrainRoutingAction.RestoreVanilla) return "restore_vanilla";
        if (action instanceof TerrainRoutingAction.ForwardFrom fwd)
            return "forward_from(" + fwd.sourceDimension() + ")";
        return action.getClass().getSimpleName().toLowerCase(Locale.ROOT);
    }
}
