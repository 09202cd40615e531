/*
 * Strips blocked armor from server players at the start of each tick, when the equipment block is
 * enabled. Each of the four armor slots is tested against the blocked-equipment entries through
 * MatcherUtil.matchesItem for the player's current dimension. A match clears the slot and moves
 * the stack into the inventory, or drops it if it does not fit. Players with permission level 2
 * skip the check when the op bypass is on.
 */
package com.belrevik.dimconfig.restriction;

import com.belrevik.dimconfig.config.DimConfigValues;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Checks players' armor slots every tick for blocked equipment and moves any
 * matching piece back into the inventory (or drops it if the inventory is full).
 */
public final class EquipmentRestrictionHandler {

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private EquipmentRestrictionHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (!DimConfigValues.isEquipBlockEnabled()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (DimConfigValues.isEquipBlockBypassOps() && player.hasPermissions(2)) return;

        List<String> entries = DimConfigValues.getBlockedEquipment();
        // A null or empty list blocks nothing, so the tick ends here.
        if (entries == null || entries.isEmpty()) return;

        ResourceKey<Level> dim = player.level().dimension();
        // Keeps the action-bar message to one per tick even when several slots are cleared.
        boolean notified = false;

        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.isEmpty()) continue;
            for (String entry : entries) {
                if (MatcherUtil.matchesItem(entry, dim, stack)) {
                    // The slot is emptied before the stack is stored, so the piece is never both
                    // worn and held.
                    player.setItemSlot(slot, ItemStack.EMPTY);
                    if (!player.getInventory().add(stack)) {
                        player.drop(stack, false);
                    }
                    if (!notified) {
                        player.displayClientMessage(
                                Component.translatable("dimconfig.restriction.equipment.blocked")
                                        .withStyle(ChatFormatting.RED),
                                true);
                        notified = true;
                    }
                    break; // Only process the first matching rule per slot
                }
            }
        }
    }
}
