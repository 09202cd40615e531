package com.belrevik.dimconfig.restriction;

import com.belrevik.dimconfig.config.DimConfigValues;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Handles three restriction types:
 * <ol>
 *   <li>Right-click item</li>
 *   <li>Block placement</li>
 *   <li>Portal travel (EntityTravelToDimensionEvent — cancel)</li>
 * </ol>
 */
public final class RestrictionHandler {

    /**
     * Blocks that count as portals, taken from the {@code dimconfig:portal_blocks} block tag.
     */
    private static final TagKey<Block> PORTAL_BLOCKS = TagKey.create(
            Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("dimconfig", "portal_blocks")
    );

    private RestrictionHandler() {}

    // ── Right-click item ──────────────────────────────────────────────────────

    /**
     * Cancels right-click-with-item interactions if the held item matches a pattern
     * and the player is in one of the configured dimensions.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Checks run only on the logical server, so the message and the cancel each happen once.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ResourceKey<Level> dim = player.level().dimension();
        ItemStack stack = event.getItemStack();

        List<String> entries = DimConfigValues.getBlockedItemUse();
        if (entries == null || entries.isEmpty()) return;

        for (String entry : entries) {
            // The first matching entry cancels; later entries are not examined.
            if (MatcherUtil.matchesItem(entry, dim, stack)) {
                player.displayClientMessage(
                        Component.translatable("dimconfig.restriction.item.blocked"),
                        true);
                event.setCanceled(true);
                return;
            }
        }
    }

    /**
     * Cancels right-click-on-block interactions if the held item matches a pattern
     * (e.g. buckets, flint & steel, spawn eggs aimed at terrain) and the player is
     * in one of the configured dimensions.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ResourceKey<Level> dim = player.level().dimension();
        ItemStack stack = event.getItemStack();

        // This reuses the item-use list, so a listed item is blocked both in the air and against
        // blocks.
        List<String> entries = DimConfigValues.getBlockedItemUse();
        if (entries == null || entries.isEmpty()) return;

        for (String entry : entries) {
            if (MatcherUtil.matchesItem(entry, dim, stack)) {
                player.displayClientMessage(
                        Component.translatable("dimconfig.restriction.item.blocked"),
                        true);
                event.setCanceled(true);
                return;
            }
        }
    }

    // ── Block placement ───────────────────────────────────────────────────────

    /**
     * Cancels block placement if the resulting block state matches a pattern
     * and the placing entity is a player in a configured dimension.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        Entity entity = event.getEntity();
        // Some placements carry no entity; those are never restricted.
        if (entity == null) return;
        if (entity.level().isClientSide()) return;
        // Only players are restricted; other entities placing blocks are let through.
        if (!(entity instanceof ServerPlayer player)) return;

        ResourceKey<Level> dim = player.level().dimension();
        // The resulting block state is matched, not the held item, so block ids and block tags
        // apply here.
        BlockState placedState = event.getPlacedBlock();

        List<String> entries = DimConfigValues.getBlockedBlockPlace();
        if (entries == null || entries.isEmpty()) return;

        for (String entry : entries) {
            if (MatcherUtil.matchesBlock(entry, dim, placedState)) {
                player.displayClientMessage(
                        Component.translatable("dimconfig.restriction.block.blocked"),
                        true);
                event.setCanceled(true);
                return;
            }
        }
    }

    // ── Portal travel ─────────────────────────────────────────────────────────

    /**
     * Cancels portal travel if the player is currently occupying any registered portal
     * block and the (source, target) dimension pair matches a configured pattern.
     */
    @SubscribeEvent
    public static void onPortalTravel(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!DimConfigValues.isPortalTravelEnabled()) return;
        // Travel is restricted only when the player stands in a tagged block, so other teleports
        // that raise this event without a tagged portal block pass unchecked.
        if (!isInPortalBlock(player)) return;
        if (DimConfigValues.isPortalTravelBypassOps() && player.hasPermissions(2)) return;

        // This handler reads the source as the level the player is in when the event is handled.
        ResourceKey<Level> sourceDim = player.level().dimension();
        ResourceKey<Level> targetDim = event.getDimension();

        List<String> entries = DimConfigValues.getBlockedPortalTravel();
        if (entries == null || entries.isEmpty()) return;

        for (String entry : entries) {
            if (MatcherUtil.matchesDimPair(entry, sourceDim, targetDim)) {
                player.displayClientMessage(
                        Component.translatable("dimconfig.restriction.portal.blocked"), false);
                event.setCanceled(true);
                // Prevent the server from immediately retrying the teleport
                player.setPortalCooldown(20);
                return;
            }
        }
    }

    /**
     * Returns {@code true} if the player's bounding box overlaps any block tagged
     * {@code dimconfig:portal_blocks}.
     */
    private static boolean isInPortalBlock(ServerPlayer player) {
        AABB bb = player.getBoundingBox();
        // BlockPos.containing floors each coordinate and betweenClosed includes both corners, so a
        // box whose maxX is exactly 5.0 also checks block column 5.
        BlockPos min = BlockPos.containing(bb.minX, bb.minY, bb.minZ);
        BlockPos max = BlockPos.containing(bb.maxX, bb.maxY, bb.maxZ);
        Level level = player.level();

        // The positions come from betweenClosed and are used only inside this loop, never stored.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (level.getBlockState(pos).is(PORTAL_BLOCKS)) {
                return true;
            }
        }
        return false;
    }
}
