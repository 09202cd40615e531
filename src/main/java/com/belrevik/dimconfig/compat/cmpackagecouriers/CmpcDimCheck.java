package com.belrevik.dimconfig.compat.cmpackagecouriers;

import com.belrevik.dimconfig.config.DimConfigSpec;
import com.belrevik.dimconfig.config.DimConfigValues;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Dimension-restriction check for Cardboard Plane targeting.
 *
 * <p>Resolution logic per dimension:
 * <ul>
 *   <li>ALLOW → return true (deny) if dim is NOT in the configured list.</li>
 *   <li>BLOCK → return true (deny) if dim IS in the configured list.</li>
 * </ul>
 * A list entry of {@code "*"} matches any dimension in either mode.
 */
public final class CmpcDimCheck {

    /**
     * Player and depot targets each have their own list and mode; the two are never mixed.
     */
    private CmpcDimCheck() {}

    /**
     * Returns {@code true} if the plane should be intercepted rather than delivered.
     *
     * @param dim       the dimension containing the target
     * @param isPlayer  {@code true} for a player target; {@code false} for a depot block target
     */
    public static boolean isBlocked(ResourceKey<Level> dim, boolean isPlayer) {
        List<String> dims = isPlayer ? DimConfigValues.getCmpcPlayerDims() : DimConfigValues.getCmpcDepotDims();
        DimConfigSpec.ListMode mode = isPlayer ? DimConfigValues.getCmpcPlayerMode() : DimConfigValues.getCmpcDepotMode();
        // Compares the full "namespace:path" ID, e.g. "minecraft:the_nether". An empty list
        // matches nothing, so ALLOW then intercepts every plane and BLOCK intercepts none.
        boolean listed = dims.stream().anyMatch(d ->
                d.equals("*") || d.equals(dim.location().toString()));
        // Example: BLOCK with ["*"] intercepts planes to every dimension.
        return switch (mode) {
            case ALLOW -> !listed; // intercept if NOT in allowlist
            case BLOCK -> listed;  // intercept if IS in blocklist
        };
    }
}
