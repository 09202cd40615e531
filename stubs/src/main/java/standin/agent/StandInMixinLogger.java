// Part of the stand-in host: the Mixin agent that plays the mod launcher's part.
// Mixin's log: WARN and above go to stderr; everything (with more stack traces) when
// -Dstandin.mixin.verbose=true.
package standin.agent;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterConsole;

final class StandInMixinLogger extends LoggerAdapterConsole {
    private static final boolean VERBOSE = Boolean.getBoolean("standin.mixin.verbose");

    StandInMixinLogger(String name) {
        super(name);
        if (VERBOSE) setDebugStream(System.err);
    }

    private static boolean shown(Level level) {
        return VERBOSE || level.compareTo(Level.WARN) <= 0;
    }

    @Override
    public void catching(Level level, Throwable t) {
        // Mixin reports e.g. absent mixin targets this way: one line is enough unless verbose.
        if (VERBOSE || level.compareTo(Level.ERROR) <= 0) super.catching(level, t);
        else log(level, "Catching {}: {}", t.getClass().getName(), String.valueOf(t.getMessage()));
    }

    @Override
    public void log(Level level, String message, Object... params) {
        if (shown(level)) super.log(level, message, params);
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (shown(level)) super.log(level, message, t);
    }
}
