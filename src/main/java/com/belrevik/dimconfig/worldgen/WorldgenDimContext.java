package com.belrevik.dimconfig.worldgen;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Thread-local holder for the dimension currently being initialised during
 * world generation setup.
 */
public final class WorldgenDimContext {

    /**
     * This is distinct from SeedContext.CURRENT_DIM; setting one never sets the other.
     */
    public static final ThreadLocal<ResourceKey<Level>> CURRENT_DIM = new ThreadLocal<>();

    private WorldgenDimContext() {}
}
