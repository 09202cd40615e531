// Stand-in for CMPackageCouriers' CardboardPlaneItem: a plane carrying a package to an address
// (an online player's name or an address marker).
package com.krei.cmpackagecouriers.plane;

import com.krei.cmpackagecouriers.marker.AddressMarkerHandler;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CardboardPlaneItem extends Item {
    private static final Map<ItemStack, String> ADDRESSES = new WeakHashMap<>();

    public static ItemStack withAddress(ItemStack stack, String address) {
        ADDRESSES.put(stack, address);
        return stack;
    }

    public static String getAddress(ItemStack stack) { return ADDRESSES.get(stack); }

    /** Sends the plane off; true when it has somewhere to deliver to. */
    public boolean onEject(ItemStack stack, Level level, BlockPos pos) {
        String address = getAddress(stack);
        if (address == null || level.getServer() == null) return false;
        ServerPlayer player = level.getServer().getPlayerList().getPlayerByName(address);
        if (player != null) return player.getInventory().add(stack);
        return AddressMarkerHandler.getMarkerTarget(address) != null;
    }
}
