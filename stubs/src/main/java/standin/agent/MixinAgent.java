// Part of the stand-in host: the Mixin agent that plays the mod launcher's part.
// Appends mods/*.jar to the class path, boots Mixin with the mods' configs and applies
// the mixins to ordinary class loading through a ClassFileTransformer.
package standin.agent;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    /** Classes (internal names) never handed to Mixin. */
    private static final String[] SKIP = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
        "com/google/gson/", "com/google/common/", "com/llamalad7/mixinextras/", "org/slf4j/",
        "com/electronwill/nightconfig/", "net/neoforged/bus/", "standin/agent/"
    };

    private static boolean started;

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) throws Exception {
        start(inst);
    }

    public static void agentmain(String args, Instrumentation inst) throws Exception {
        start(inst);
    }

    private static synchronized void start(Instrumentation inst) throws Exception {
        if (started) return;
        started = true;

        // Step 1: mods/*.jar on the system class path.
        File[] jars = new File("mods").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) inst.appendToSystemClassLoaderSearch(new JarFile(jar));
        }

        // Step 2: boot Mixin, register every mod's configs, go to DEFAULT, build the transformer.
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        for (String config : mixinConfigs()) Mixins.addConfiguration(config);
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = service.createTransformer();
        MixinExtrasBootstrap.init();

        for (Class<?> c : inst.getAllLoadedClasses()) service.markLoaded(c.getName());
        inst.addTransformer(new Transformer(transformer, service));
    }

    /** The {@code [[mixins]] config} entries of every META-INF/neoforge.mods.toml on the class path. */
    private static Set<String> mixinConfigs() throws Exception {
        Set<String> configs = new LinkedHashSet<>();
        Enumeration<URL> tomls = ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml");
        TomlParser parser = new TomlParser();
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                List<Config> mixins = parser.parse(reader).get("mixins");
                if (mixins == null) continue;
                for (Config entry : mixins) {
                    Object name = entry.get("config");
                    if (name != null) configs.add(name.toString());
                }
            }
        }
        return configs;
    }

    private static final class Transformer implements ClassFileTransformer {
        private final IMixinTransformer transformer;
        private final StandInMixinService service;

        Transformer(IMixinTransformer transformer, StandInMixinService service) {
            this.transformer = transformer;
            this.service = service;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                ProtectionDomain domain, byte[] bytes) {
            // Bootstrap-loaded classes (null loader) and redefinitions of classes that are already
            // loaded pass through unchanged.
            if (className == null || loader == null || redefined != null) return null;
            for (String prefix : SKIP) if (className.startsWith(prefix)) return null;
            String name = className.replace('/', '.');
            try {
                byte[] out = transformer.transformClassBytes(name, name, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                // The JVM would swallow the exception and load the class unmodified: fail the load instead.
                System.err.println("[mixin agent] failed to transform " + name);
                t.printStackTrace();
                return new byte[] {0};
            } finally {
                service.markLoaded(name);
            }
        }
    }
}
