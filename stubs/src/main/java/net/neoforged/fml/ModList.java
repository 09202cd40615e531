// Stand-in for FML's ModList: the loaded mods.
package net.neoforged.fml;

import java.util.List;

import net.neoforged.neoforgespi.language.IModInfo;

public final class ModList {
    private static ModList instance;
    private final List<IModInfo> mods;

    private ModList(List<IModInfo> mods) { this.mods = mods; }

    public static ModList of(List<? extends IModInfo> mods) {
        instance = new ModList(List.copyOf(mods));
        return instance;
    }

    public static ModList get() { return instance; }

    public List<IModInfo> getMods() { return mods; }

    public boolean isLoaded(String modId) { return mods.stream().anyMatch(m -> m.getModId().equals(modId)); }
}
