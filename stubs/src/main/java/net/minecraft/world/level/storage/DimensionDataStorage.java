// Stand-in for Minecraft's DimensionDataStorage: saved data of a level (none here).
package net.minecraft.world.level.storage;

public class DimensionDataStorage {
}
