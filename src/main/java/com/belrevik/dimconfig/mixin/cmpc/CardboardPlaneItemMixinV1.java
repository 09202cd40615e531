/*
 * Cancels a cardboard plane's eject before it starts when the player named by the plane's address
 * is online in a dimension that CmpcDimCheck blocks, returning false. Every other path lets the
 * original onEject run, including a client-side level, disabled compat, a missing address, server
 * or player, and a reflective lookup failure.
 */
package com.belrevik.dimconfig.mixin.cmpc;

import com.belrevik.dimconfig.compat.cmpackagecouriers.CmpcDimCheck;
import com.belrevik.dimconfig.config.DimConfigValues;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * V1: suppress plane delivery to blocked dimensions.
 * <p>
 * On the server side, the plane's address is resolved to an online player; if
 * that player's current dimension is blocked, {@code onEject} returns false.
 */
@Mixin(targets = "com.krei.cmpackagecouriers.plane.CardboardPlaneItem", remap = false)
public abstract class CardboardPlaneItemMixinV1 {

    /**
     * HEAD plus cancellable means setReturnValue skips the entire original method body.
     */
    @Inject(method = "onEject",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void dimconfig$cancelIfBlocked(ItemStack stack, Level level, BlockPos pos,
                                           CallbackInfoReturnable<Boolean> cir) {
        if (level.isClientSide() || !DimConfigValues.isCmpcEnabled()) return;
        try {
            Class<?> planeItem = Class.forName("com.krei.cmpackagecouriers.plane.CardboardPlaneItem");
            // getAddress is called as a static method with a null receiver.
            String address = (String) planeItem.getMethod("getAddress", ItemStack.class).invoke(null, stack);
            if (address == null || address.isEmpty()) return;

            MinecraftServer server = level.getServer();
            if (server == null) return;
            ServerPlayer target = server.getPlayerList().getPlayerByName(address);
            if (target == null) return; // offline → fall through

            // The recipient's current level decides, not the level the plane is ejected in;
            // isBlocked gets true here, whereas marker targets pass false.
            ResourceKey<Level> dim = target.level().dimension();
            if (CmpcDimCheck.isBlocked(dim, true)) {
                cir.setReturnValue(false);
            }
        } catch (ReflectiveOperationException ignored) {}
    }
}
