// Stand-in for Minecraft's VanillaPackResources: the game jar's own data, found through this class.
package net.minecraft.server.packs;

public class VanillaPackResources {
}
