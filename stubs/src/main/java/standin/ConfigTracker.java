// Stand-in for the host's config tracking: loads registered server configs from TOML and reloads them when their files change.
package standin;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConfigTracker {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);
    private static final long POLL_MILLIS = 250;

    private static final List<ModConfig> CONFIGS = new ArrayList<>();
    private static Watcher watcher;

    private ConfigTracker() {}

    /** Called by ModContainer.registerConfig. */
    public static synchronized void register(ModConfig config) {
        CONFIGS.add(config);
    }

    /** Stops the watcher, puts every known spec back to its defaults and forgets all registrations. */
    public static synchronized void reset() {
        stop();
        // Specs go back to their defaults and no unload event is posted, whereas FML posts
        // ModConfigEvent.Unloading when it unloads server configs.
        for (ModConfig config : CONFIGS) config.getSpec().acceptConfig(CommentedConfig.inMemory());
        CONFIGS.clear();
    }

    /**
     * Loads every registered SERVER config from dir (writing the defaults first where the file is
     * missing), posts ModConfigEvent.Loading on the owning mod's bus, then watches the files.
     */
    public static synchronized void loadServerConfigs(Path dir) {
        stop();
        List<Watched> files = new ArrayList<>();
        for (ModConfig config : CONFIGS) {
            if (config.getType() != ModConfig.Type.SERVER) continue;
            Path file = dir.resolve(config.getFileName());
            byte[] contents;
            try {
                // A missing file gets the spec's defaults written directly, whereas FML first
                // copies a file of the same name from its defaultconfigs folder when one exists.
                if (!Files.exists(file)) {
                    Files.createDirectories(dir);
                    Files.writeString(file, new TomlWriter().writeToString(config.getSpec().defaultConfig()));
                    LOGGER.info("Wrote default config {}", file);
                }
                contents = Files.readAllBytes(file);
            } catch (IOException e) {
                throw new RuntimeException("Cannot load config " + file, e);
            }
            try {
                config.getSpec().acceptConfig(parse(contents));
            } catch (RuntimeException e) {
                LOGGER.warn("Cannot parse config {}, using defaults: {}", file, e.getMessage());
                config.getSpec().acceptConfig(CommentedConfig.inMemory());
            }
            files.add(new Watched(config, file, contents));
            LOGGER.info("Loaded config {} for {}", file, config.getModId());
            config.getContainer().getEventBus().post(new ModConfigEvent.Loading(config));
        }
        watcher = new Watcher(files);
        watcher.start();
    }

    /** Ends the watcher thread, if any. */
    public static synchronized void stop() {
        Watcher old = watcher;
        watcher = null;
        if (old == null) return;
        old.running = false;
        old.interrupt();
        if (old == Thread.currentThread()) return;
        try {
            old.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static CommentedConfig parse(byte[] contents) {
        return new TomlParser().parse(new String(contents, StandardCharsets.UTF_8));
    }

    /** A loaded config file and the contents last seen in it. */
    private static final class Watched {
        final ModConfig config;
        final Path file;
        byte[] contents;

        Watched(ModConfig config, Path file, byte[] contents) {
            this.config = config;
            this.file = file;
            this.contents = contents;
        }
    }

    /** Polls the files; on a change that parses, reloads the spec and posts ModConfigEvent.Reloading. */
    private static final class Watcher extends Thread {
        private final List<Watched> files;
        volatile boolean running = true;

        Watcher(List<Watched> files) {
            super("config-watcher");
            setDaemon(true);
            this.files = files;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // Changes are found by polling file contents on a timer, whereas FML relies on
                    // a file-system watch service.
                    Thread.sleep(POLL_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
                for (Watched watched : files) {
                    if (running) check(watched);
                }
            }
        }

        private void check(Watched watched) {
            byte[] contents;
            try {
                contents = Files.readAllBytes(watched.file);
            } catch (IOException e) {
                return; // missing or unreadable for now: keep the current values, look again later
            }
            if (Arrays.equals(contents, watched.contents)) return;
            watched.contents = contents;
            CommentedConfig parsed;
            try {
                parsed = parse(contents);
            } catch (RuntimeException e) {
                LOGGER.warn("Cannot parse changed config {}, keeping current values: {}", watched.file, e.getMessage());
                return;
            }
            watched.config.getSpec().acceptConfig(parsed);
            LOGGER.info("Reloaded config {} for {}", watched.file, watched.config.getModId());
            try {
                watched.config.getContainer().getEventBus().post(new ModConfigEvent.Reloading(watched.config));
            } catch (RuntimeException e) {
                LOGGER.error("Config reload listener failed for {}", watched.file, e);
            }
        }
    }
}
