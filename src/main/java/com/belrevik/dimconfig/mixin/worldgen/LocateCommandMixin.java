package com.belrevik.dimconfig.mixin.worldgen;

import com.belrevik.dimconfig.firewall.FirewallRegistry;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Structure-locate firewall. Injects at the head of
 * ChunkGenerator.findNearestMapStructure.
 * Cases:
 * - All requested structures blocked → return null (no structure found).
 * - Mixed → let the query proceed and log the blocked/allowed split at debug level.
 * - None blocked → pass through untouched.
 *
 * With no firewall rules registered, the @Inject early-returns.
 */
@Mixin(targets = "net.minecraft.world.level.chunk.ChunkGenerator",
       remap = false)
public abstract class LocateCommandMixin {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The full descriptor pins the exact overload. Injecting at HEAD means a null return stops the
     * search from running at all.
     */
    @Inject(
        method = "findNearestMapStructure(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/HolderSet;Lnet/minecraft/core/BlockPos;IZ)Lcom/mojang/datafixers/util/Pair;",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void dimconfig$filterLocateStructure(ServerLevel level,
                                                  HolderSet<Structure> structures,
                                                  BlockPos pos,
                                                  int searchRadius,
                                                  boolean skipKnownStructures,
                                                  CallbackInfoReturnable<Pair<BlockPos, Holder<Structure>>> cir) {
        // This fast exit leaves /locate completely untouched when no firewall rules exist.
        if (!FirewallRegistry.hasAnyRules()) return;

        ResourceKey<Level> dim = level.dimension();
        List<ResourceLocation> blocked = new ArrayList<>();
        List<ResourceLocation> allowed = new ArrayList<>();

        for (Holder<Structure> holder : structures) {
            // Holders without a registry key are counted as neither blocked nor allowed. If every
            // requested holder is unkeyed, blocked stays empty and the query passes through.
            holder.unwrapKey().ifPresent(key -> {
                ResourceLocation id = key.location();
                // Rules are checked against the dimension the search runs in, not the caller's
                // dimension.
                if (FirewallRegistry.isBlocked(dim, id, id.getNamespace())) {
                    blocked.add(id);
                } else {
                    allowed.add(id);
                }
            });
        }

        if (blocked.isEmpty()) return; // no requested structure is blocked — pass through

        // Example: if A is blocked and B is allowed, the query proceeds and may still return A.
        if (allowed.isEmpty()) {
            // Every requested structure is blocked → suppress the whole query.
            LOGGER.debug("[dimconfig firewall] /locate suppressed in {} — all queried structures blocked: {}",
                dim.location(), blocked);
            // Null is what the caller receives when no structure was found.
            cir.setReturnValue(null);
            cir.cancel();
        } else {
            // Mixed: at least one requested structure is NOT blocked, but at least
            // one IS. The method only returns the nearest hit, not a list, so the
            // blocked ones can't be dropped individually; log and let the query proceed.
            LOGGER.debug("[dimconfig firewall] /locate in {} — partial block (some structures not suppressed): blocked={}, allowed={}",
                dim.location(), blocked, allowed);
        }
    }
}
