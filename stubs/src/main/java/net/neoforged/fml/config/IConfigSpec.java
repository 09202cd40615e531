// Stand-in for FML's IConfigSpec: what the stand-in config tracker needs from a config spec.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

public interface IConfigSpec {
    /** Takes the values of a freshly read config file; anything absent or invalid becomes its default. */
    void acceptConfig(UnmodifiableConfig config);

    /** The contents to write when no config file exists yet. */
    CommentedConfig defaultConfig();
}
