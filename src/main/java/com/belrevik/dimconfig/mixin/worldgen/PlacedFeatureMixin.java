package com.belrevik.dimconfig.mixin.worldgen;

import com.belrevik.dimconfig.DimConfig;
import com.belrevik.dimconfig.firewall.FirewallRegistry;
import com.mojang.logging.LogUtils;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Feature firewall. Cancels feature placement at
 * PlacedFeature.placeWithContext when the configured feature is blocked in the
 * target dim, making the placement return false.
 *
 * The configured feature is obtained via the {@code @Shadow feature()} accessor.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.placement.PlacedFeature",
       remap = false)
public abstract class PlacedFeatureMixin {
    private static final Logger LOGGER = LogUtils.getLogger();

    @Shadow
    public abstract Holder<ConfiguredFeature<?, ?>> feature();

    /**
     * Injects at HEAD. Returning false reports the feature as not placed, so none of its blocks
     * are written.
     */
    @Inject(
        method = "placeWithContext(Lnet/minecraft/world/level/levelgen/placement/PlacementContext;Lnet/minecraft/util/RandomSource;Lnet/minecraft/core/BlockPos;)Z",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void dimconfig$filterPlacedFeature(PlacementContext ctx,
                                               RandomSource random,
                                               BlockPos pos,
                                               CallbackInfoReturnable<Boolean> cir) {
        // This fast exit skips all work during world generation when no rules exist.
        if (!FirewallRegistry.hasAnyRules()) return;
        // Only placement through a WorldGenRegion is filtered; other levels pass through.
        WorldGenLevel wgl = ctx.getLevel();
        // Only a WorldGenRegion exposes the backing ServerLevel used to find the dimension. Any
        // other level type places the feature unfiltered.
        if (!(wgl instanceof WorldGenRegion region)) return;
        ResourceKey<Level> dim = region.getLevel().dimension();
        Optional<ResourceKey<ConfiguredFeature<?, ?>>> keyOpt = feature().unwrapKey();
        // Directly held features have no registry key and cannot match a rule, so they always
        // place.
        if (keyOpt.isEmpty()) return;
        ResourceLocation id = keyOpt.get().location();
        // A dimconfig: feature is the pin rewrite's copy of the minecraft: feature with the same
        // path, so rules match it under that id.
        if (DimConfig.MOD_ID.equals(id.getNamespace())) id = ResourceLocation.fromNamespaceAndPath("minecraft", id.getPath());
        String namespace = id.getNamespace();
        if (FirewallRegistry.isBlocked(dim, id, namespace)) {
            // Suppression happens whatever this returns; the result only gates the debug line.
            if (FirewallRegistry.markFeatureLogged(dim, id)) {
                LOGGER.debug("[dimconfig firewall] Suppressed placed feature {} in {}", id, dim.location());
            }
            cir.setReturnValue(false);
            cir.cancel();
        }
    }
}
