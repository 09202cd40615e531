package com.belrevik.dimconfig.worldgen;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

/**
 * Shared context used during per-dimension chunk-generator construction.
 */
public final class SeedContext {

    /**
     * Dimension currently being initialised on this thread.
     * {@code null} when none is set.
     */
    public static final ThreadLocal<ResourceKey<Level>> CURRENT_DIM = new ThreadLocal<>();

    /**
     * Dimensions for which custom {@code NoiseGeneratorSettings} were applied.
     *
     * <p>{@code synchronizedSet} because it may be accessed from more than one thread.
     */
    public static final Set<ResourceKey<Level>> MIXIN_APPLIED_DIMS =
            Collections.synchronizedSet(new HashSet<>());

    /**
     * The pre-built {@link NoiseGeneratorSettings} for the dimension being
     * initialised on this thread; {@code null} when none is set.
     */
    public static final ThreadLocal<NoiseGeneratorSettings> LOCKED_NOISE_SETTINGS =
            new ThreadLocal<>();

    /**
     * This class holds static state only. A ThreadLocal value stays on its thread until removed,
     * so a value left set would be seen by the next dimension built on that thread.
     */
    private SeedContext() {}
}
