// Stand-in for CMPackageCouriers' AddressMarkerHandler: the address markers (depots) by address.
package com.krei.cmpackagecouriers.marker;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class AddressMarkerHandler {
    private static final Map<String, MarkerTarget> MARKERS = new HashMap<>();

    public static void addMarker(String address, Level level, BlockPos pos) { MARKERS.put(address, new MarkerTarget(level, pos)); }

    public static MarkerTarget getMarkerTarget(String address) { return MARKERS.get(address); }

    public static class MarkerTarget {
        public final Level level;
        public final BlockPos pos;

        public MarkerTarget(Level level, BlockPos pos) {
            this.level = level;
            this.pos = pos;
        }
    }
}
