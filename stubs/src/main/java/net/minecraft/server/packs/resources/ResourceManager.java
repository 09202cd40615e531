// Stand-in for Minecraft's ResourceManager: the server data being reloaded (not read by the mod).
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
