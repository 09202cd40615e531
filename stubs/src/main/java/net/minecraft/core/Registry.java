// Stand-in for Minecraft's Registry: keyed entries with their holders and tags.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** The host's part: the holder for a key, bound later by {@link #register}. */
    public Holder.Reference<T> getOrCreateHolder(ResourceKey<T> entryKey) {
        return byKey.computeIfAbsent(entryKey, Holder.Reference::new);
    }

    /**
     * A key or value already registered is silently rebound here, whereas Minecraft's registry
     * throws on a duplicate.
     */
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        Holder.Reference<T> holder = getOrCreateHolder(entryKey);
        holder.bind(value);
        byValue.put(value, holder);
        return holder;
    }

    /** The host's part: replaces every tag of this registry. */
    public void bindTags(Map<TagKey<T>, List<Holder.Reference<T>>> tags) {
        byKey.values().forEach(h -> h.tags.clear());
        tags.forEach((tag, members) -> members.forEach(h -> h.tags.add(tag)));
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        Holder.Reference<T> h = byKey.get(entryKey);
        return h != null && h.isBound() ? Optional.of(h) : Optional.empty();
    }

    public Stream<Holder.Reference<T>> holders() {
        return byKey.values().stream().filter(Holder.Reference::isBound);
    }

    public T get(ResourceKey<T> entryKey) {
        return getHolder(entryKey).map(Holder::value).orElse(null);
    }

    public T get(ResourceLocation id) {
        return get(ResourceKey.create(key, id));
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().location();
    }

    /**
     * Gives null for an unregistered value, where Minecraft's registry wraps it with Holder.direct
     * instead.
     */
    public Holder.Reference<T> wrapAsHolder(T value) {
        return byValue.get(value);
    }

    /** The host's part: keys referenced but never registered. */
    public Stream<ResourceKey<T>> unboundKeys() {
        return byKey.values().stream().filter(h -> !h.isBound()).map(Holder.Reference::key);
    }

    public HolderGetter<T> asLookup() { return this::getHolder; }
}
