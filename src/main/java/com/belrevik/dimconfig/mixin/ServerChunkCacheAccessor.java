package com.belrevik.dimconfig.mixin;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker mixin for {@link ServerChunkCache} to expose its {@link RandomState}.
 */
@Mixin(ServerChunkCache.class)
public interface ServerChunkCacheAccessor {
    /**
     * Calls ServerChunkCache's randomState() from outside and returns the RandomState the cache
     * generates with.
     */
    @Invoker("randomState")
    RandomState dimconfig$getRandomState();
}
