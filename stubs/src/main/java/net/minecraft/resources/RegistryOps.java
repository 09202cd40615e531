// Stand-in for Minecraft's RegistryOps: a format that knows the registries, so references encode as ids.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final RegistryAccess registries;

    private RegistryOps(DynamicOps<T> delegate, RegistryAccess registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    /**
     * Requires a RegistryAccess here, while Minecraft's create takes any HolderLookup.Provider.
     */
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess registries) {
        return new RegistryOps<>(delegate, registries);
    }

    public RegistryAccess registries() { return registries; }

    @Override public T fromJson(JsonElement json) { return delegate.fromJson(json); }
}
