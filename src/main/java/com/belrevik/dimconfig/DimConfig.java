/*
 * Sets up a NeoForge mod: it registers a server config, game and mod bus listeners, the home and
 * firewall commands, a datapack pack finder, and Tempad handlers when that mod is loaded. At
 * server start it walks every level and does three things in order: it attaches any locked noise
 * settings to the chunk generator, logs whether the generator's noise settings match the
 * configured override, and enforces the locked seed. Seed enforcement writes the seed into the
 * level's world options and, unless a mixin has already applied it, rebuilds the chunk map's
 * RandomState from that seed. All per-dimension locks come from FirewallRegistry, and the mixin
 * hand-off is read from SeedContext.MIXIN_APPLIED_DIMS. At server stop the locked seeds are
 * written once more.
 */
package com.belrevik.dimconfig;

import com.belrevik.dimconfig.command.DimFirewallCommand;
import com.belrevik.dimconfig.command.HomeCommand;
import com.belrevik.dimconfig.compat.tempad.TempadCompat;
import com.belrevik.dimconfig.config.DimConfigSpec;
import com.belrevik.dimconfig.config.DimConfigValues;
import com.belrevik.dimconfig.duck.NoiseSettingsOverride;
import com.belrevik.dimconfig.firewall.DimensionJsonRouter;
import com.belrevik.dimconfig.firewall.FirewallRegistry;
import com.belrevik.dimconfig.firewall.FirewallRuleLoader;
import com.belrevik.dimconfig.mixin.ChunkMapAccessor;
import com.belrevik.dimconfig.mixin.PrimaryLevelDataAccessor;
import com.belrevik.dimconfig.mixin.ServerChunkCacheAccessor;
import com.belrevik.dimconfig.restriction.EquipmentRestrictionHandler;
import com.belrevik.dimconfig.restriction.RestrictionHandler;
import com.belrevik.dimconfig.worldgen.SeedContext;
import com.mojang.logging.LogUtils;

import java.util.Optional;
import java.util.OptionalLong;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

@Mod(DimConfig.MOD_ID)
public class DimConfig {
    public static final String MOD_ID = "dimconfig";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Config lifecycle and pack-finder listeners go on the mod bus; restrictions, commands and
     * server lifecycle go on the game bus. Passing a Class to register hooks up that class's
     * static event handlers.
     */
    public DimConfig(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("Dimension Mod Configurator initializing...");

        // Register server-side config spec
        modContainer.registerConfig(ModConfig.Type.SERVER, DimConfigSpec.SPEC);

        // Register mod bus listeners for config lifecycle
        modEventBus.addListener(this::onConfigLoad);
        // Loading and reloading both call refresh, so cached values are rebuilt on first load and
        // again whenever the config file changes.
        modEventBus.addListener(this::onConfigReload);

        // Register game-bus event handlers
        NeoForge.EVENT_BUS.register(RestrictionHandler.class);
        NeoForge.EVENT_BUS.register(EquipmentRestrictionHandler.class);
        NeoForge.EVENT_BUS.register(HomeCommand.class);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(FirewallRuleLoader::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(DimConfig::onServerStarted);
        NeoForge.EVENT_BUS.addListener(DimConfig::onServerStopping);

        // Register datapack pack-finder for dimension JSON routing
        modEventBus.addListener(DimensionJsonRouter::onAddPackFinders);

        // Optional tempad compatibility — registered only when tempad is present
        if (ModList.get().isLoaded("tempad")) {
            // TempadCompat is registered only inside this check, so its handlers stay off the bus
            // when tempad is not loaded.
            NeoForge.EVENT_BUS.register(TempadCompat.class);
            LOGGER.info("Dimension Mod Configurator: Tempad compat enabled");
        }
    }

    // === Config lifecycle ===

    private void onConfigLoad(ModConfigEvent.Loading event) {
        // Config events can arrive for config types other than SERVER, and only the SERVER spec
        // feeds DimConfigValues.
        if (event.getConfig().getType() == ModConfig.Type.SERVER) {
            DimConfigValues.refresh();
            LOGGER.info("Dimension Mod Configurator config loaded");
        }
    }

    private void onConfigReload(ModConfigEvent.Reloading event) {
        if (event.getConfig().getType() == ModConfig.Type.SERVER) {
            DimConfigValues.refresh();
            LOGGER.info("Dimension Mod Configurator config reloaded");
        }
    }

    // === Command registration ===

    private void onRegisterCommands(RegisterCommandsEvent event) {
        // Both command trees attach to the same dispatcher each time the commands event fires.
        HomeCommand.register(event.getDispatcher());
        DimFirewallCommand.register(event.getDispatcher());
        LOGGER.info("Dimension Mod Configurator: /backToSpawn and /dimfirewall commands registered");
    }

    // === Server lifecycle ===

    private static void onServerStarted(ServerStartedEvent event) {
        // Check configured noise settings against the registry.
        FirewallRegistry.validateNoiseSettings(event.getServer().registryAccess());

        // Each level runs the steps in a fixed order: set the generator override, run the sanity
        // check, then handle the seed. Because of that order, the check already sees any override
        // that was just set.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            ResourceKey<Level> dimKey = level.dimension();

            // Apply noise settings override on the chunk generator (if locked)
            setNoiseSettingsOnGenerator(level, event.getServer().registryAccess());

            // --- [dimconfig seed] noise_settings sanity check ---
            // Compares the generator's noise settings id with the configured override
            // and warns when they don't line up.
            if (level.getChunkSource().getGenerator() instanceof NoiseBasedChunkGenerator noiseGen) {
                // unwrapKey is empty for a direct, unregistered holder, so inline settings give
                // null and the check is skipped.
                String actualId = noiseGen.generatorSettings().unwrapKey()
                        .map(k -> k.location().toString()).orElse(null);
                if (actualId != null) {
                    Optional<ResourceLocation> configuredNoise =
                            FirewallRegistry.getLockedNoiseSettings(dimKey);
                    String dimPath = dimKey.location().toString();
                    // Worked example: dimension "mymod:foo" with generator settings
                    // "minecraft:overworld" and no override reaches the first warning. If the
                    // generator settings were also "mymod:foo", the code falls through to the
                    // debug branch as consistent.
                    if (configuredNoise.isEmpty() && !actualId.equals(dimPath)) {
                        // No noise_settings configured and the generator's settings id differs
                        // from the dimension id.
                        LOGGER.warn("[dimconfig seed] Dimension {} uses noise settings '{}' but no noise_settings override is configured in the seed block. " +
                                "WorldEdit //regen may produce mismatched terrain. Add \"noise_settings\": \"{}\" to the seed config.",
                                dimKey.location(), actualId, actualId);
                    } else if (configuredNoise.isPresent() && !configuredNoise.get().toString().equals(actualId)) {
                        // Configured noise settings differ from what the generator is actually using.
                        LOGGER.warn("[dimconfig seed] Dimension {} has noise_settings configured as '{}' but generator reports '{}'. " +
                                "Override is active and will be used.",
                                dimKey.location(), configuredNoise.get(), actualId);
                    } else {
                        // Terrain source is consistent (either auto-derived or explicitly configured).
                        LOGGER.debug("[dimconfig seed] Dimension {} noise settings OK: '{}'{}",
                                dimKey.location(),
                                actualId,
                                configuredNoise.isPresent() ? " (override active)" : "");
                    }
                }
            }
            // --- end sanity check ---

            // Post-load seed repair for dimensions with a locked seed
            OptionalLong locked = FirewallRegistry.getLockedSeed(dimKey);
            // A dimension with no locked seed skips both persistence and RandomState repair. Its
            // noise override was already handled above.
            if (locked.isEmpty()) continue;

            long lockedSeed = locked.getAsLong();

            // [dimconfig] Ensure the locked seed is written to PrimaryLevelData.
            persistLockedSeed(level, lockedSeed);

            // If the mixin already applied the seed, skip.
            if (SeedContext.MIXIN_APPLIED_DIMS.contains(dimKey)) {
                // The seed was already persisted two steps above, so this skip only avoids
                // rebuilding the RandomState.
                LOGGER.debug("[dimconfig seed] Mixin already applied seed for {} — skipping post-load repair", dimKey.location());
                continue;
            }

            // Re-create RandomState with the locked seed
            ServerChunkCache chunkCache = level.getChunkSource();
            // Only a noise-based generator has settings from which a RandomState can be rebuilt.
            if (!(chunkCache.getGenerator() instanceof NoiseBasedChunkGenerator noiseGen)) continue;

            // The RandomState is read through the chunk-cache accessor. A null value means there
            // is no state to replace, so the level is left alone.
            ServerChunkCacheAccessor accessor = (ServerChunkCacheAccessor) chunkCache;
            RandomState currentState = accessor.dimconfig$getRandomState();
            if (currentState == null) continue;

            // Use the locked noise settings if configured, otherwise the generator's own
            NoiseGeneratorSettings settingsToUse = noiseGen.generatorSettings().value();
            // The generator's own settings are used unless the override resolves. They stay in use
            // when no override is configured, when the key is not in the registry, or when
            // resolving throws.
            Optional<ResourceLocation> lockedNoiseId =
                    FirewallRegistry.getLockedNoiseSettings(dimKey);
            if (lockedNoiseId.isPresent()) {
                try {
                    ResourceKey<NoiseGeneratorSettings> noiseKey =
                            ResourceKey.create(Registries.NOISE_SETTINGS, lockedNoiseId.get());
                    // getHolder returns empty for a key that is not registered. That case falls to
                    // the else branch rather than throwing.
                    Optional<Holder.Reference<NoiseGeneratorSettings>> holder =
                            event.getServer().registryAccess()
                                    .registryOrThrow(Registries.NOISE_SETTINGS)
                                    .getHolder(noiseKey);
                    if (holder.isPresent()) {
                        settingsToUse = holder.get().value();
                        LOGGER.info("[dimconfig seed] Post-load repair using noise settings override '{}' for {}",
                                lockedNoiseId.get(), dimKey.location());
                    } else {
                        // Log available keys to help diagnose wrong config entries.
                        String available = event.getServer().registryAccess()
                                .registryOrThrow(Registries.NOISE_SETTINGS)
                                .holders()
                                .map(h -> h.key().location().toString())
                                .sorted()
                                .collect(Collectors.joining(", "));
                        // The sorted, comma-joined list of every registered noise-settings key
                        // lets an operator spot a mistyped id.
                        LOGGER.warn("[dimconfig seed] Post-load repair: noise settings '{}' not found for {} " +
                                "— using generator default. Available keys: [{}]",
                                lockedNoiseId.get(), dimKey.location(), available);
                    }
                } catch (Exception e) {
                    // Only the message is logged. settingsToUse keeps the generator's default, so
                    // repair still goes ahead.
                    LOGGER.warn("[dimconfig seed] Post-load repair: failed to resolve noise settings '{}' for {}: {}",
                            lockedNoiseId.get(), dimKey.location(), e.getMessage());
                }
            }

            // The new state combines the chosen settings, the server's noise parameter registry
            // and the locked seed. It is written into the ChunkMap through a separate accessor,
            // not back through the chunk cache it was read from.
            RandomState repaired = RandomState.create(
                    settingsToUse,
                    event.getServer().registryAccess().lookupOrThrow(Registries.NOISE),
                    lockedSeed);

            ((ChunkMapAccessor) chunkCache.chunkMap).dimconfig$setRandomState(repaired);
            // Reached only when the mixin had not applied the seed, the generator is noise-based
            // and a current RandomState existed.
            LOGGER.info("[dimconfig seed] Post-load seed repair applied for {} (seed: {})", dimKey.location(), lockedSeed);
        }
    }

    /**
     * On server stop, re-write the locked seed one final time for every
     * dimension that has a locked seed.
     */
    private static void onServerStopping(ServerStoppingEvent event) {
        // Each level with a locked seed is persisted again before shutdown. persistLockedSeed
        // returns early when the stored seed already matches, so this normally writes nothing.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            ResourceKey<Level> dimKey = level.dimension();
            OptionalLong locked = FirewallRegistry.getLockedSeed(dimKey);
            if (locked.isEmpty()) continue;
            persistLockedSeed(level, locked.getAsLong());
        }
    }

    /**
     * Sets the noise settings override on the ChunkGenerator for dimensions
     * with locked noise settings.
     */
    private static void setNoiseSettingsOnGenerator(ServerLevel level, RegistryAccess registryAccess) {
        ResourceKey<Level> dimKey = level.dimension();
        Optional<ResourceLocation> lockedNoiseId =
                FirewallRegistry.getLockedNoiseSettings(dimKey);
        // With no override configured, the generator is left exactly as it was.
        if (lockedNoiseId.isEmpty()) return;

        ServerChunkCache chunkCache = level.getChunkSource();
        // The override only matters for noise-based generators. The NoiseSettingsOverride cast
        // below also requires the generator to implement that interface.
        if (!(chunkCache.getGenerator() instanceof NoiseBasedChunkGenerator)) return;

        // Cast to mixin interface and set noise settings
        if (chunkCache.getGenerator() instanceof NoiseSettingsOverride mixinGen) {
            // Skip if already set
            if (mixinGen.dimconfig$getNoiseSettingsOverride() != null) {
                // A non-null override is never replaced, so the first one set on a generator stays
                // in place.
                return;
            }

            try {
                ResourceKey<NoiseGeneratorSettings> noiseKey =
                        ResourceKey.create(Registries.NOISE_SETTINGS, lockedNoiseId.get());
                Optional<Holder.Reference<NoiseGeneratorSettings>> holder =
                        registryAccess.registryOrThrow(Registries.NOISE_SETTINGS)
                                .getHolder(noiseKey);
                if (holder.isPresent()) {
                    // The registry holder itself is stored, not a copy of its value.
                    mixinGen.dimconfig$setNoiseSettingsOverride(holder.get());
                    LOGGER.info("[dimconfig seed] Noise settings override set on generator for {}: {}",
                            dimKey.location(), lockedNoiseId.get());
                } else {
                    // This builds the same sorted key list as the post-load repair, to help
                    // diagnose a bad noise_settings entry.
                    String available = registryAccess.registryOrThrow(Registries.NOISE_SETTINGS)
                            .holders()
                            .map(h -> h.key().location().toString())
                            .sorted()
                            .collect(Collectors.joining(", "));
                    LOGGER.warn("[dimconfig seed] Noise settings '{}' not found in registry for {} " +
                            "— cannot set generator override. Available keys: [{}]",
                            lockedNoiseId.get(), dimKey.location(), available);
                }
            } catch (Exception e) {
                // A failure here is only logged, and the generator keeps running without an
                // override.
                LOGGER.warn("[dimconfig seed] Failed to set noise settings override on generator for {}: {}",
                        dimKey.location(), e.getMessage());
            }
        }
    }

    /**
     * Ensures the locked seed is written into the {@link PrimaryLevelData}
     * world options, replacing a differing stored seed.
     */
    private static void persistLockedSeed(ServerLevel level, long lockedSeed) {
        // Any level data that is not PrimaryLevelData is left unchanged, because the world options
        // are read from that type.
        if (!(level.getLevelData() instanceof PrimaryLevelData primaryData)) return;
        PrimaryLevelDataAccessor accessor =
                (PrimaryLevelDataAccessor) primaryData;
        WorldOptions current = accessor.dimconfig$getWorldOptions();
        // An equal seed causes no write and no log line, so repeated calls from start and stop are
        // harmless.
        if (current.seed() == lockedSeed) return; // already correct
        // The generateStructures and generateBonusChest flags are copied from the current options,
        // so only the seed changes. For example, stored seed 5 with locked seed 42 becomes seed 42
        // with the same two flags.
        accessor.dimconfig$setWorldOptions(new WorldOptions(
                lockedSeed, current.generateStructures(), current.generateBonusChest()));
        LOGGER.info("[dimconfig seed] Persisted locked seed {} into PrimaryLevelData for {}",
                lockedSeed, level.dimension().location());
    }
}
