/*
 * Parses a terrain_routing object into one of four actions picked by the "action" field: pin,
 * restore_vanilla, forward_from (which needs source_dimension), or use_mod (which needs mod, with
 * source_dimension optional and null when absent). Unknown names throw IllegalArgumentException.
 */
package com.belrevik.dimconfig.firewall;

import com.google.gson.JsonObject;

import java.util.Locale;

import javax.annotation.Nullable;

public sealed interface TerrainRoutingAction
        permits TerrainRoutingAction.Pin, TerrainRoutingAction.RestoreVanilla,
                TerrainRoutingAction.ForwardFrom, TerrainRoutingAction.UseMod {

    record Pin() implements TerrainRoutingAction {}
    record RestoreVanilla() implements TerrainRoutingAction {}
    record ForwardFrom(String sourceDimension) implements TerrainRoutingAction {}
    record UseMod(String modId, @Nullable String sourceDimension) implements TerrainRoutingAction {}

    static TerrainRoutingAction parse(JsonObject obj) {
        // Locale.ROOT keeps the lowercasing independent of the system locale, so "PIN" maps to pin
        // on every machine.
        String action = obj.get("action").getAsString().toLowerCase(Locale.ROOT);
        return switch (action) {
            case "pin" -> new Pin();
            case "restore_vanilla" -> new RestoreVanilla();
            case "forward_from" -> new ForwardFrom(obj.get("source_dimension").getAsString());
            case "use_mod" -> new UseMod(
                    obj.get("mod").getAsString(),
                    obj.has("source_dimension") ? obj.get("source_dimension").getAsString() : null);
            default -> throw new IllegalArgumentException("Unknown terrain_routing action: " + action);
        };
    }
}
