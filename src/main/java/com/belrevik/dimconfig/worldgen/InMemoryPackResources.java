/*
 * Serves a map of resource ids to bytes as a pack that answers only SERVER_DATA requests.
 * getResource looks up one id, listResources yields every id in a namespace whose path lies under
 * a folder, and getNamespaces gathers the namespaces from the keys. Each read wraps the stored
 * array in a new ByteArrayInputStream, so a resource can be opened any number of times. Root
 * resources and metadata sections are always absent.
 */
package com.belrevik.dimconfig.worldgen;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * {@link PackResources} implementation backed by an in-memory {@code Map<ResourceLocation, byte[]>}.
 * Only serves server data; client resources are never provided.
 */
public final class InMemoryPackResources extends AbstractPackResources {

    /**
     * Holds the caller's map itself, not a copy.
     */
    private final Map<ResourceLocation, byte[]> resources;

    public InMemoryPackResources(PackLocationInfo location, Map<ResourceLocation, byte[]> resources) {
        super(location);
        this.resources = resources;
    }

    @Override
    public @Nullable IoSupplier<InputStream> getRootResource(String... elements) {
        return null;
    }

    @Override
    public @Nullable IoSupplier<InputStream> getResource(PackType packType, ResourceLocation location) {
        if (packType != PackType.SERVER_DATA) return null;
        byte[] data = resources.get(location);
        if (data == null) return null;
        return () -> new ByteArrayInputStream(data);
    }

    @Override
    public void listResources(PackType packType, String namespace, String path,
                              PackResources.ResourceOutput resourceOutput) {
        if (packType != PackType.SERVER_DATA) return;
        // Adding the slash keeps folder matching exact: path "worldgen" gives "worldgen/", which
        // matches "worldgen/biome/x" but not "worldgenx/y". An empty path matches every resource
        // in the namespace.
        String prefix = path.isEmpty() ? "" : path + "/";
        for (var entry : resources.entrySet()) {
            ResourceLocation rl = entry.getKey();
            if (rl.getNamespace().equals(namespace) && rl.getPath().startsWith(prefix)) {
                byte[] data = entry.getValue();
                resourceOutput.accept(rl, () -> new ByteArrayInputStream(data));
            }
        }
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        if (type != PackType.SERVER_DATA) return Set.of();
        return resources.keySet().stream()
                .map(ResourceLocation::getNamespace)
                .collect(Collectors.toSet());
    }

    @Override
    @Nullable
    public <T> T getMetadataSection(MetadataSectionSerializer<T> deserializer) throws IOException {
        // Returning null reports that the pack has no metadata section of the requested kind.
        return null;
    }

    @Override
    public void close() {
    }
}
