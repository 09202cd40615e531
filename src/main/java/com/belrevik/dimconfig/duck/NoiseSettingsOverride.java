package com.belrevik.dimconfig.duck;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

/**
 * Duck interface for attaching an optional {@link NoiseGeneratorSettings} holder
 * that overrides the one normally in use.
 */
public interface NoiseSettingsOverride {
    /**
     * The override is optional; callers treat an absent holder as meaning the normal settings stay
     * in effect.
     */
    void dimconfig$setNoiseSettingsOverride(Holder<NoiseGeneratorSettings> override);
    Holder<NoiseGeneratorSettings> dimconfig$getNoiseSettingsOverride();
}
