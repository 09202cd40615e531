package com.belrevik.dimconfig.mixin;

import com.belrevik.dimconfig.duck.NoiseSettingsOverride;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.logging.LogUtils;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Mixin into {@link NoiseBasedChunkGenerator} to support an explicit noise settings
 * override. Implements {@link NoiseSettingsOverride} duck interface and injects into
 * {@code generatorSettings()} to return the override holder when one is set.
 */
@Mixin(value = NoiseBasedChunkGenerator.class, priority = 1500)
public class NoiseBasedChunkGeneratorMixin implements NoiseSettingsOverride {

    /**
     * Unique keeps this logger from clashing with a field of the same name on the target class.
     */
    @Unique
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Per-generator override. Null means no override, and generatorSettings() returns its usual
     * value. It is set by ServerChunkCacheMixin while the chunk cache is built.
     */
    @Unique
    private Holder<NoiseGeneratorSettings> dimconfig$noiseSettingsOverride;

    @Override
    public void dimconfig$setNoiseSettingsOverride(Holder<NoiseGeneratorSettings> override) {
        this.dimconfig$noiseSettingsOverride = override;
    }

    @Override
    public Holder<NoiseGeneratorSettings> dimconfig$getNoiseSettingsOverride() {
        return this.dimconfig$noiseSettingsOverride;
    }

    /**
     * Intercepts {@code generatorSettings()} to return the override holder when one is set,
     * so callers of {@code generatorSettings()} use the overridden noise config.
     */
    @ModifyReturnValue(method = "generatorSettings", at = @At("RETURN"))
    private Holder<NoiseGeneratorSettings> dimconfig$overrideGeneratorSettings(
            Holder<NoiseGeneratorSettings> original) {
        // Holder keys are resolved only when trace logging is on, so normal calls skip the string
        // work.
        if (this.dimconfig$noiseSettingsOverride != null) {
            if (LOGGER.isTraceEnabled()) {
                // A holder built directly from a value has no registry key, so it logs as
                // <direct>.
                String originalId = original.unwrapKey()
                        .map(k -> k.location().toString())
                        .orElse("<direct>");
                String overrideId = this.dimconfig$noiseSettingsOverride.unwrapKey()
                        .map(k -> k.location().toString())
                        .orElse("<direct>");
                LOGGER.trace("[dimconfig seed] generatorSettings() returning override '{}' (original was '{}')",
                        overrideId, originalId);
            }
            return this.dimconfig$noiseSettingsOverride;
        }
        return original;
    }
}
