// Stand-in for FML's SecureJar: a mod file's contents, read through its root path.
package cpw.mods.jarhandling;

import java.nio.file.Path;

public interface SecureJar {
    Path getRootPath();
}
