package com.belrevik.dimconfig.mixin.cmpc;

import com.belrevik.dimconfig.compat.cmpackagecouriers.CmpcDimCheck;
import com.belrevik.dimconfig.config.DimConfigValues;

import java.lang.reflect.Field;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * V1 mixin: targets AddressMarkerHandler.
 * <p>
 * {@code getMarkerTarget(String)}: when a target is returned, its {@code level}
 * field is read reflectively and the target is filtered out (null returned) if
 * that dimension is blocked.
 */
@Mixin(targets = "com.krei.cmpackagecouriers.marker.AddressMarkerHandler", remap = false)
public abstract class AddressMarkerHandlerMixinV1 {

    /**
     * Runs at RETURN, after the original lookup has finished. A non-null result is the only thing
     * ever replaced, and it is only replaced with null.
     */
    @Inject(method = "getMarkerTarget",
            at = @At("RETURN"),
            cancellable = true,
            remap = false)
    private static void dimconfig$filterDepotDim(String address, CallbackInfoReturnable<Object> cir) {
        Object target = cir.getReturnValue();
        if (target == null || !DimConfigValues.isCmpcEnabled()) return;
        try {
            // getField finds public fields only. If the target's class has no public "level"
            // field, the exception is swallowed and the target is kept as it is.
            Field levelField = target.getClass().getField("level");
            Level level = (Level) levelField.get(target);
            ResourceKey<Level> dim = level.dimension();
            // Filtering uses the dimension the found target lives in.
            if (CmpcDimCheck.isBlocked(dim, false)) {
                cir.setReturnValue(null);
            }
        } catch (ReflectiveOperationException ignored) {}
    }

}
