package com.belrevik.dimconfig.mixin;

import com.belrevik.dimconfig.firewall.FirewallRegistry;
import com.belrevik.dimconfig.worldgen.SeedContext;
import com.mojang.logging.LogUtils;

import java.util.OptionalLong;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Mixin into {@link RandomState} to inject per-dimension seed and noise settings
 * overrides during world generation.
 *
 * <p>Uses {@link ModifyVariable} on the {@code <init>} to intercept the seed and the
 * noise settings arguments before they reach the constructor body.
 *
 * <p>Context (current dimension key and pre-resolved noise settings) is read from
 * {@link SeedContext} ThreadLocals set by {@link ServerChunkCacheMixin}. If no context is
 * set (RandomState created outside of ServerChunkCache init), the arguments pass through
 * unchanged.
 */
@Mixin(value = RandomState.class, priority = 1500)
public class RandomStateMixin {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Intercepts the seed argument of the {@code RandomState} constructor and replaces
     * it with the locked seed for the current dimension, if one is configured.
     */
    @ModifyVariable(
            method = "<init>",
            at = @At("HEAD"),
            ordinal = 0,
            argsOnly = true
    )
    private static long dimconfig$overrideSeed(long seed) {
        // No dimension context means this RandomState was built outside ServerChunkCache's
        // constructor, so the seed passes through.
        ResourceKey<Level> dim = SeedContext.CURRENT_DIM.get();
        if (dim == null) return seed;

        OptionalLong locked = FirewallRegistry.getLockedSeed(dim);
        // A dimension without a locked seed keeps the seed it was given.
        if (locked.isEmpty()) return seed;

        long lockedSeed = locked.getAsLong();
        // Recorded before the equality check, so a dimension counts as handled even when its seed
        // already matched the locked value.
        SeedContext.MIXIN_APPLIED_DIMS.add(dim);

        if (seed == lockedSeed) return seed;

        LOGGER.debug("[dimconfig seed] RandomState seed override for {}: {} → {}",
                dim.location(), seed, lockedSeed);
        return lockedSeed;
    }

    /**
     * Intercepts the {@link NoiseGeneratorSettings} argument of the constructor and
     * replaces it with the locked noise settings for the current dimension
     * ({@link SeedContext#LOCKED_NOISE_SETTINGS}), resolved upstream by
     * {@link ServerChunkCacheMixin}.
     */
    @ModifyVariable(
            method = "<init>",
            at = @At("HEAD"),
            ordinal = 0,
            argsOnly = true
    )
    private static NoiseGeneratorSettings dimconfig$overrideNoiseSettings(NoiseGeneratorSettings settings) {
        // Reads the same ThreadLocals as the seed override. Both handlers run at the head of the
        // constructor, while ServerChunkCacheMixin's context is still set.
        ResourceKey<Level> dim = SeedContext.CURRENT_DIM.get();
        if (dim == null) {
            LOGGER.trace("[dimconfig seed] RandomState created outside ServerChunkCache init (no CURRENT_DIM) — no noise override applied");
            return settings;
        }

        // Holds the resolved value, not a holder. It is null when no override is configured or
        // when the registry lookup failed upstream.
        NoiseGeneratorSettings override = SeedContext.LOCKED_NOISE_SETTINGS.get();
        if (override == null) {
            LOGGER.debug("[dimconfig seed] RandomState for {} — no noise settings override configured", dim.location());
            return settings;
        }

        LOGGER.debug("[dimconfig seed] RandomState noise settings override applied for {}", dim.location());
        return override;
    }
}
