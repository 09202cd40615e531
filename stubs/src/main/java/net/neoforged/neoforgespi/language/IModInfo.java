// Stand-in for NeoForge SPI's IModInfo: one loaded mod.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    IModFileInfo getOwningFile();
}
