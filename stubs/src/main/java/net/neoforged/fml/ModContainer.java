// Stand-in for FML's ModContainer: a mod's id and event bus, through which it registers configs.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import standin.ConfigTracker;

public class ModContainer {
    private final String modId;
    private final IEventBus modBus;

    public ModContainer(String modId, IEventBus modBus) {
        this.modId = modId;
        this.modBus = modBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return modBus;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        ConfigTracker.register(new ModConfig(type, spec, this));
    }
}
