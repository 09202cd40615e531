/*
 * Sets per-thread worldgen context for the duration of a ServerChunkCache constructor, so
 * RandomState construction on the same thread (read by RandomStateMixin) sees the dimension and
 * any locked noise settings. The HEAD injection stores the dimension key, then, if
 * FirewallRegistry names noise settings for that dimension, resolves them in the level's
 * NOISE_SETTINGS registry and publishes the value in a ThreadLocal and the holder on a noise-based
 * generator. The RETURN injection removes both ThreadLocals, while the generator's override stays
 * on the generator instance afterwards.
 */
package com.belrevik.dimconfig.mixin;

import com.belrevik.dimconfig.duck.NoiseSettingsOverride;
import com.belrevik.dimconfig.firewall.FirewallRegistry;
import com.belrevik.dimconfig.worldgen.SeedContext;
import com.mojang.datafixers.DataFixer;
import com.mojang.logging.LogUtils;

import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.entity.ChunkStatusUpdateListener;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into {@link ServerChunkCache} to set dimension context for downstream mixins.
 *
 * <p>On HEAD of the constructor it sets the following, and clears the ThreadLocals on RETURN:
 *
 * <ul>
 *   <li>{@link SeedContext#CURRENT_DIM} — the dimension key, read by
 *       {@link RandomStateMixin} to look up the locked seed.</li>
 *   <li>{@link SeedContext#LOCKED_NOISE_SETTINGS} — resolved noise config override if one
 *       is configured for this dimension.</li>
 *   <li>The generator's {@code dimconfig$noiseSettingsOverride} — the same override, set
 *       on noise-based generators.</li>
 * </ul>
 */
@Mixin(ServerChunkCache.class)
public class ServerChunkCacheMixin {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Declared static because a HEAD injection into a constructor runs before the instance is
     * usable; the parameter list mirrors the constructor's so the injection can bind to it.
     */
    @Inject(
            method = "<init>",
            at = @At("HEAD")
    )
    private static void dimconfig$setDimContext(
            ServerLevel level,
            LevelStorageSource.LevelStorageAccess levelStorageAccess,
            DataFixer fixerUpper,
            StructureTemplateManager structureManager,
            Executor dispatcher,
            ChunkGenerator generator,
            int viewDistance,
            int simulationDistance,
            boolean sync,
            ChunkProgressListener progressListener,
            ChunkStatusUpdateListener chunkStatusListener,
            Supplier<DimensionDataStorage> overworldDataStorage,
            CallbackInfo ci) {

        ResourceKey<Level> dimKey = level.dimension();
        // Set before the noise lookup, so the seed override in RandomStateMixin still applies even
        // when the noise lookup below fails or is not configured.
        SeedContext.CURRENT_DIM.set(dimKey);

        // Resolve and apply the noise settings override if configured for this dimension.
        Optional<ResourceLocation> lockedNoiseId = FirewallRegistry.getLockedNoiseSettings(dimKey);
        // With no locked noise id, LOCKED_NOISE_SETTINGS is left unset and RandomStateMixin passes
        // the constructor's settings through.
        if (lockedNoiseId.isPresent()) {
            // Any exception in the lookup, such as registryOrThrow finding no registry or an
            // unusable id, is logged and only the noise override is skipped.
            try {
                ResourceKey<NoiseGeneratorSettings> noiseKey =
                        ResourceKey.create(Registries.NOISE_SETTINGS, lockedNoiseId.get());
                Optional<Holder.Reference<NoiseGeneratorSettings>> holder =
                        level.registryAccess()
                                .registryOrThrow(Registries.NOISE_SETTINGS)
                                .getHolder(noiseKey);

                if (holder.isPresent()) {
                    // The ThreadLocal takes the plain settings value because RandomStateMixin
                    // swaps a NoiseGeneratorSettings argument, while the generator below keeps the
                    // holder.
                    SeedContext.LOCKED_NOISE_SETTINGS.set(holder.get().value());

                    // Only noise-based generators carry the override field; other generators still
                    // see the ThreadLocal value through RandomState construction.
                    if (generator instanceof NoiseBasedChunkGenerator && generator instanceof NoiseSettingsOverride override) {
                        // This holder persists on the generator after the constructor returns, so
                        // later generatorSettings() calls keep returning it.
                        override.dimconfig$setNoiseSettingsOverride(holder.get());
                        LOGGER.debug("[dimconfig seed] Noise settings override set on generator for {}: {}",
                                dimKey.location(), lockedNoiseId.get());
                    }

                    LOGGER.debug("[dimconfig seed] Resolved noise settings override for {}: {}",
                            dimKey.location(), lockedNoiseId.get());
                } else {
                    // Lists every registered key, sorted and comma-joined, so the warning shows
                    // which ids would have resolved.
                    String available = level.registryAccess()
                            .registryOrThrow(Registries.NOISE_SETTINGS)
                            .holders()
                            .map(h -> h.key().location().toString())
                            .sorted()
                            .collect(Collectors.joining(", "));
                    LOGGER.warn("[dimconfig seed] Noise settings '{}' not found in registry for {} — ignoring override. Available keys: [{}]",
                            lockedNoiseId.get(), dimKey.location(), available);
                }
            } catch (Exception e) {
                LOGGER.warn("[dimconfig seed] Failed to resolve noise settings '{}' for {}: {}",
                        lockedNoiseId.get(), dimKey.location(), e.getMessage());
            }
        }
    }

    /**
     * Runs on normal constructor return, after the RandomState for this cache has been built with
     * the context set above.
     */
    @Inject(
            method = "<init>",
            at = @At("RETURN")
    )
    private void dimconfig$clearDimContext(
            ServerLevel level,
            LevelStorageSource.LevelStorageAccess levelStorageAccess,
            DataFixer fixerUpper,
            StructureTemplateManager structureManager,
            Executor dispatcher,
            ChunkGenerator generator,
            int viewDistance,
            int simulationDistance,
            boolean sync,
            ChunkProgressListener progressListener,
            ChunkStatusUpdateListener chunkStatusListener,
            Supplier<DimensionDataStorage> overworldDataStorage,
            CallbackInfo ci) {

        // Removing rather than setting null drops this thread's entry, so later RandomState
        // creations on the same thread outside a ServerChunkCache constructor see no dimension and
        // are left unchanged.
        SeedContext.CURRENT_DIM.remove();
        SeedContext.LOCKED_NOISE_SETTINGS.remove();
    }
}
