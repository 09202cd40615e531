/*
 * Cancels a Tempad timedoor opening when its source or target dimension is disallowed by the
 * cached Tempad settings. onTimedoorOpen exits when the feature is off or the opener is an online
 * operator. Otherwise it runs both dimensions through isDimBlocked and, on a hit, fails the event
 * with a red translatable message.
 */
package com.belrevik.dimconfig.compat.tempad;

import com.belrevik.dimconfig.config.DimConfigValues;

import earth.terrarium.tempad.api.event.TimedoorEvent;
import earth.terrarium.tempad.common.entity.TimedoorEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * Handles Tempad timedoor events to enforce dimension restrictions.
 */
public final class TempadCompat {

    private TempadCompat() {}

    /**
     * Matching is exact string equality against the "namespace:path" form of the dimension, with
     * no "*" wildcard. A null list counts as unlisted, so ALLOW mode then blocks every dimension
     * and BLOCK mode blocks none.
     */
    private static boolean isDimBlocked(ResourceKey<Level> dim, List<String> dims) {
        boolean listed = dims != null && dims.stream().anyMatch(d -> d.equals(dim.location().toString()));
        return switch (DimConfigValues.getTempadListMode()) {
            case ALLOW -> !listed;
            case BLOCK -> listed;
        };
    }

    @SubscribeEvent
    public static void onTimedoorOpen(TimedoorEvent.Open event) {
        if (!DimConfigValues.isTempadEnabled()) return;

        TimedoorEntity timedoor = event.getEntity();
        // Looks the opener up by UUID among online players. If no player is found, the operator
        // exemption cannot apply and the checks below still run.
        ServerPlayer opener = ((ServerLevel) timedoor.level()).getServer().getPlayerList().getPlayer(event.getOpener().getId());
        // Operators (permission level 2+) are never restricted
        if (opener != null && opener.hasPermissions(2)) return;

        ResourceKey<Level> sourceDim = timedoor.level().dimension();
        ResourceKey<Level> targetDim = timedoor.getTargetDimension();
        List<String> dims = DimConfigValues.getTempadDimensions();

        // One disallowed side is enough: a door from a permitted dimension into a forbidden one
        // fails, and so does the reverse.
        if (isDimBlocked(sourceDim, dims) || isDimBlocked(targetDim, dims)) {
            event.fail(Component.translatable("dimconfig.tempad.blocked").withStyle(ChatFormatting.RED));
        }
    }
}
