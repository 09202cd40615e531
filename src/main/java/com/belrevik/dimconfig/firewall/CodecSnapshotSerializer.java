package com.belrevik.dimconfig.firewall;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Serializes a {@link Registry} to a map of {@code ResourceLocation → byte[]}
 * (pretty-printed JSON bytes).
 *
 * <p>Uses the server's {@link RegistryOps} so that registry-backed references
 * can be encoded.
 *
 * <p>Individual codec failures are logged at WARN and skipped so a single
 * un-serializable entry does not abort the whole registry.
 */
public final class CodecSnapshotSerializer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final RegistryOps<JsonElement> ops;
    /**
     * Counts codec errors, thrown exceptions and skipped entries from every call on this instance.
     * It is never reset.
     */
    private int failureCount;

    public CodecSnapshotSerializer(MinecraftServer server) {
        // Full RegistryOps so registry references encode against the server's registries.
        this.ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess());
    }

    public int getFailureCount() {
        return failureCount;
    }

    /**
     * Serializes a single value to JSON bytes, or returns null on failure.
     */
    @Nullable
    public <T> byte[] serialize(Codec<T> codec, T value, ResourceLocation id) {
        try {
            DataResult<JsonElement> result = codec.encodeStart(ops, value);
            // Checking isError before getOrThrow means codec errors are logged and counted here
            // instead of being thrown into the catch below.
            if (result.isError()) {
                LOGGER.warn("[dimconfig snapshot] Codec error serializing {}: {}",
                        id, result.error().get().message());
                failureCount++;
                return null;
            }
            JsonElement json = result.getOrThrow();
            return GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        } catch (Throwable e) {
            LOGGER.warn("[dimconfig snapshot] Exception serializing {}: {}", id, e.getMessage());
            failureCount++;
            return null;
        }
    }

    /**
     * Serializes every entry in {@code registry} that satisfies {@code filter},
     * returning a map from resource location to encoded JSON bytes.
     *
     * @param registry the registry to iterate
     * @param codec    the codec to encode values with
     * @param filter   predicate applied to each holder's key — return true to include
     */
    public <T> Map<ResourceLocation, byte[]> serializeFiltered(
            Registry<T> registry,
            Codec<T> codec,
            Predicate<ResourceKey<T>> filter) {

        // Insertion order follows the registry's holder iteration order, so the output map's order
        // is repeatable.
        Map<ResourceLocation, byte[]> out = new LinkedHashMap<>();
        registry.holders().forEach(holder -> {
            try {
                ResourceKey<T> key = holder.key();
                // The filter is applied before holder.value() is read, so excluded entries are
                // never resolved.
                if (!filter.test(key)) return;
                ResourceLocation id = key.location();
                byte[] bytes = serialize(codec, holder.value(), id);
                if (bytes != null) {
                    out.put(id, bytes);
                }
            } catch (Throwable t) {
                LOGGER.warn("[dimconfig snapshot] Skipping registry entry {}: {}",
                        holder.key().location(), t.getMessage());
                failureCount++;
            }
        });
        return out;
    }
}
