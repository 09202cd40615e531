// Stand-in for NeoForge SPI's IModFile: a mod jar or folder.
package net.neoforged.neoforgespi.locating;

import cpw.mods.jarhandling.SecureJar;

public interface IModFile {
    SecureJar getSecureJar();
}
