// Stand-in for Minecraft's AbstractPackResources: a pack that knows its location.
package net.minecraft.server.packs;

public abstract class AbstractPackResources implements PackResources {
    private final PackLocationInfo location;

    protected AbstractPackResources(PackLocationInfo location) { this.location = location; }

    @Override public PackLocationInfo location() { return location; }
}
