// Stand-in for Minecraft's RegistryAccess: the server's registries by registry key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    /**
     * Creates an empty registry for a missing key, where Minecraft's registry method returns an
     * empty Optional.
     */
    public <E> Registry<E> registry(ResourceKey<? extends Registry<E>> key) {
        @SuppressWarnings("unchecked")
        Registry<E> r = (Registry<E>) registries.computeIfAbsent(key, k -> new Registry<>(key));
        return r;
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<E> r = (Registry<E>) registries.get(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return r;
    }

    public <E> HolderGetter<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registryOrThrow(key).asLookup();
    }
}
