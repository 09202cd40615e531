// Part of the stand-in host: the data pack of a mod jar or folder (its data/<namespace>/ files).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * Serves the files under root/data as server data only, with namespaces taken from its subfolders
 * and resources listed in sorted path order; getRootResource and getMetadataSection always give
 * null, so unlike a folder or jar pack in the game it reads no root file and no pack.mcmeta
 * section.
 */
final class RootPack extends AbstractPackResources {
    private final Path data;

    RootPack(String id, Path root) {
        super(new PackLocationInfo(id, Component.literal(id), PackSource.DEFAULT, java.util.Optional.empty()));
        this.data = root.resolve("data");
    }

    @Override public IoSupplier<InputStream> getRootResource(String... elements) { return null; }

    @Override public IoSupplier<InputStream> getResource(PackType type, ResourceLocation location) {
        Path file = data.resolve(location.getNamespace()).resolve(location.getPath());
        return type == PackType.SERVER_DATA && Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
        Path nsDir = data.resolve(namespace);
        Path dir = nsDir.resolve(path);
        if (type != PackType.SERVER_DATA || !Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(Files::isRegularFile).sorted().forEach(f -> output.accept(
                    ResourceLocation.fromNamespaceAndPath(namespace, nsDir.relativize(f).toString().replace('\\', '/')),
                    () -> Files.newInputStream(f)));
        } catch (IOException e) {
            throw new IllegalStateException("Can't list " + dir, e);
        }
    }

    @Override public Set<String> getNamespaces(PackType type) {
        if (type != PackType.SERVER_DATA || !Files.isDirectory(data)) return Set.of();
        try (Stream<Path> dirs = Files.list(data)) {
            return dirs.filter(Files::isDirectory).map(d -> d.getFileName().toString().replace("/", "")).collect(Collectors.toSet());
        } catch (IOException e) {
            return Set.of();
        }
    }

    @Override public <T> T getMetadataSection(MetadataSectionSerializer<T> deserializer) { return null; }

    @Override public void close() {}
}
