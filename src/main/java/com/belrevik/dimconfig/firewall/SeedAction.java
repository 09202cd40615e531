/*
 * Parses a seed rule into a Lock that holds the "value" seed and an optional "noise_settings" ID,
 * or null when that field is absent. The action name is matched case-insensitively, and any other
 * name throws IllegalArgumentException.
 */
package com.belrevik.dimconfig.firewall;

import com.google.gson.JsonObject;

import java.util.Locale;

import javax.annotation.Nullable;

public sealed interface SeedAction permits SeedAction.Lock {

    record Lock(long seed, @Nullable String noiseSettings) implements SeedAction {}

    static SeedAction parse(JsonObject obj) {
        String action = obj.get("action").getAsString().toLowerCase(Locale.ROOT);
        return switch (action) {
            case "lock" -> {
                long value = obj.get("value").getAsLong();
                String noiseSettings = obj.has("noise_settings") ? obj.get("noise_settings").getAsString() : null;
                yield new Lock(value, noiseSettings);
            }
            default -> throw new IllegalArgumentException("Unknown seed action: " + action);
        };
    }
}
