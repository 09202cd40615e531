package com.belrevik.dimconfig.mixin.cmpc;

import com.belrevik.dimconfig.compat.cmpackagecouriers.CmpcDimCheck;
import com.belrevik.dimconfig.config.DimConfigValues;
import com.kreidev.cmpackagecouriers.CourierTarget;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * V2 mixin: prevent the Location Transmitter from registering its holder in
 * CourierTarget while the holder is in a blocked dimension.
 * <p>
 * Redirects the {@code CourierTarget.addOrUpdateTarget(CourierTarget)} INVOKE
 * inside {@code LocationTransmitterItem.inventoryTick}; for blocked dims the call
 * is skipped and the target entry simply doesn't get written.
 */
@Mixin(targets = "com.kreidev.cmpackagecouriers.transmitter.LocationTransmitterItem", remap = false)
public abstract class LocationTransmitterItemMixinV2 {

    /**
     * A Redirect replaces the call itself. For the target to stay registered in allowed
     * dimensions, the original method must be invoked below.
     */
    @Redirect(method = "inventoryTick",
              at = @At(value = "INVOKE",
                       target = "Lcom/kreidev/cmpackagecouriers/CourierTarget;addOrUpdateTarget(Lcom/kreidev/cmpackagecouriers/CourierTarget;)V"),
              remap = false)
    private void dimconfig$suppressBlockedDimRegistration(CourierTarget target) {
        if (DimConfigValues.isCmpcEnabled()) {
            Entity entity = target.getEntity();
            // Targets with no entity cannot be placed in a dimension, so they are always
            // registered.
            if (entity != null) {
                ResourceKey<Level> dim = entity.level().dimension();
                if (CmpcDimCheck.isBlocked(dim, true)) return; // skip registration
            }
        }
        // When the feature is disabled, this behaves exactly like the unmodified call.
        CourierTarget.addOrUpdateTarget(target);
    }
}
