// Stand-in for CMPackageCouriers' LocationTransmitterItem: while carried it registers its holder as
// a courier target.
package com.kreidev.cmpackagecouriers.transmitter;

import com.kreidev.cmpackagecouriers.CourierTarget;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LocationTransmitterItem extends Item {
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!level.isClientSide()) CourierTarget.addOrUpdateTarget(new CourierTarget(entity));
    }
}
