// Stand-in for Minecraft's HolderSet: an ordered set of holders (a list of entries or a tag's contents).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public record HolderSet<T>(List<Holder<T>> contents) implements Iterable<Holder<T>> {
    public static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        return new HolderSet<>(List.copyOf(holders));
    }

    public Stream<Holder<T>> stream() { return contents.stream(); }
    public int size() { return contents.size(); }
    @Override public Iterator<Holder<T>> iterator() { return contents.iterator(); }
}
