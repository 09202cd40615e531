// Stand-in for DataFixerUpper's DataFixer: no data upgrades are done here.
package com.mojang.datafixers;

public interface DataFixer {
}
