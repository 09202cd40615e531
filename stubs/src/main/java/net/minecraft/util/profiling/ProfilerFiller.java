// Stand-in for Minecraft's ProfilerFiller: the profiler handed to reload listeners (does nothing here).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {};
}
