package com.belrevik.dimconfig.firewall;

/**
 * Describes a mob source entry inside a {@link FirewallRule}.
 *
 * <p>In a firewall rule's {@code sources} array, each element is one of:
 * <pre>
 * // By namespace — matches ALL mobs from that mod/game
 * {"namespace": "mymod"}
 *
 * // By exact ResourceLocation — matches ONE specific mob type
 * {"resource_key": "mymod:hostile_mob"}
 * </pre>
 *
 * <p>This interface is <strong>sealed</strong>: only
 * {@link NamespaceSource} and {@link ResourceKeySource} may implement it.
 */
public sealed interface FirewallSource
        permits FirewallSource.NamespaceSource, FirewallSource.ResourceKeySource {

    /**
     * Matches every mob from the given namespace.
     *
     * @param namespace e.g. {@code "minecraft"}, {@code "mymod"}
     */
    record NamespaceSource(String namespace) implements FirewallSource { }

    /**
     * Matches exactly one mob type by its full {@link net.minecraft.resources.ResourceLocation} string.
     *
     * @param resourceKey e.g. {@code "minecraft:zombie"}, {@code "mymod:hostile_mob"}
     */
    record ResourceKeySource(String resourceKey) implements FirewallSource { }
}
