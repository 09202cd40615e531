/*
 * Replaces the seed in the WorldOptions returned by PrimaryLevelData's worldGenOptions() with the
 * overworld's locked seed from FirewallRegistry, on every call, leaving the result untouched when
 * no seed is locked.
 */
package com.belrevik.dimconfig.mixin;

import com.belrevik.dimconfig.firewall.FirewallRegistry;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.logging.LogUtils;

import java.util.OptionalLong;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.PrimaryLevelData;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Mixin into {@link PrimaryLevelData} to override the world seed when a seed is
 * locked for the overworld.
 */
@Mixin(PrimaryLevelData.class)
public class SeedProtectionMixin {

    private static final Logger LOGGER = LogUtils.getLogger();

    @ModifyReturnValue(method = "worldGenOptions", at = @At("RETURN"))
    private WorldOptions dimconfig$overrideSeed(WorldOptions original) {
        OptionalLong locked = FirewallRegistry.getLockedSeed(Level.OVERWORLD);
        if (locked.isEmpty()) return original;

        long configuredSeed = locked.getAsLong();

        // Returning the same instance when the seeds already match avoids building a new
        // WorldOptions on each call.
        if (original.seed() == configuredSeed) {
            return original;
        }

        LOGGER.debug("[dimconfig seed] Overriding overworld seed {} → {}",
                original.seed(), configuredSeed);

        // Example: original seed 100, locked seed 42, giving new options with seed 42 built from
        // only the seed and the two flags read here.
        return new WorldOptions(
                configuredSeed,
                original.generateStructures(),
                original.generateBonusChest()
        );
    }
}
