/*
 * Checks mod start-up: the log lines and the default config file, the server config being read at
 * start and read again after an edit while running, and rule-file discovery at start and on
 * /reload. Values are read back through DimConfigValues and console commands.
 */
package com.belrevik.dimconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrevik.dimconfig.config.DimConfigSpec;
import com.belrevik.dimconfig.config.DimConfigValues;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 3: mod start, the server config, the rule files. */
class StartupTest {
    @TempDir Path dir;

    @Test
    void modStartsWithItsHandlersCommandsAndTempadCompat() throws Exception {
        try (TestServer server = new TestServer(dir).start()) {
            String log = server.log();
            // Each of these four log lines comes from a different start-up step.
            assertTrue(log.contains("Dimension Mod Configurator initializing..."), log);
            assertTrue(log.contains("Tempad compat enabled"), log);
            assertTrue(log.contains("/backToSpawn and /dimfirewall commands registered"), log);
            assertTrue(log.contains("Dimension Mod Configurator config loaded"), log);
            // the default config file is written, and the game-bus handlers answer
            assertTrue(Files.exists(dir.resolve("world/serverconfig/dimconfig-server.toml")));
            server.run("join Steve");
            // With no config written beforehand, the default config leaves /backToSpawn disabled.
            assertTrue(server.run("as Steve backToSpawn").contains("/backToSpawn is disabled"));
        }
    }

    @Test
    void serverConfigIsReadAtStartAndReloadedWhenEdited() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // The config is written before start() so that the first read already sees it.
            server.file("world/serverconfig/dimconfig-server.toml", """
                    [home_command]
                    enabled = true
                    listMode = "BLOCK"
                    dimensions = ["minecraft:the_end"]
                    """).start();
            assertTrue(DimConfigValues.isHomeCmdEnabled());
            assertEquals(DimConfigSpec.ListMode.BLOCK, DimConfigValues.getHomeCmdListMode());
            assertEquals(List.of("minecraft:the_end"), DimConfigValues.getHomeCmdDimensions());

            server.file("world/serverconfig/dimconfig-server.toml", "[home_command]\nenabled = false\n");
            // Polls for up to 100 × 50 ms, about five seconds, for the edit to be picked up, and
            // stops as soon as the flag flips.
            for (int i = 0; i < 100 && DimConfigValues.isHomeCmdEnabled(); i++) Thread.sleep(50);
            assertFalse(DimConfigValues.isHomeCmdEnabled());
            assertTrue(server.log().contains("Dimension Mod Configurator config reloaded"));
        }
    }

    @Test
    void ruleFilesLoadAtStartAndOnReload() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            // "DenyList" shows that mode names are matched regardless of case. The files that
            // follow probe the loader's edge cases: a subfolder file holding a bare 7 among its
            // rules and an unknown terrain_routing action, a leading underscore, the
            // terrain-snapshot folder, an object with no mode, a rule with no dimensions, and a
            // file whose second rule has an unknown mode.
            server.file("config/dimconfig/nether.json",
                            "{\"mode\":\"DenyList\",\"dimensions\":[\"minecraft:the_nether\"],\"sources\":[{\"namespace\":\"othermod\"}]}")
                    .file("config/dimconfig/sub/many.json", """
                            {"rules":[{"mode":"allowlist","dimensions":["minecraft:overworld"],"sources":[{"namespace":"minecraft"},{"resource_key":"x:y"}],
                              "terrain_routing":{"action":"teleport"}}, 7,
                              {"mode":"denylist","dimensions":["mymod:*"]}]}""")
                    .file("config/dimconfig/_disabled.json", "{\"mode\":\"denylist\",\"dimensions\":[\"a:b\"]}")
                    .file("config/dimconfig/terrain-snapshot/minecraft/overworld.json", "{\"mode\":\"denylist\",\"dimensions\":[\"a:b\"]}")
                    .file("config/dimconfig/notes.json", "{\"comment\":\"no mode\"}")
                    .file("config/dimconfig/nodims.json", "{\"mode\":\"denylist\"}")
                    .file("config/dimconfig/broken.json",
                            "{\"rules\":[{\"mode\":\"denylist\",\"dimensions\":[\"c:d\"]},{\"mode\":\"blocklist\",\"dimensions\":[\"e:f\"]}]}")
                    .start();
            // Only three rules survive all of these cases, and the bad routing action and the bad
            // mode each leave a log line.
            assertTrue(server.log().contains("Loaded 3 rule(s) from 3 file(s)"), server.log());
            assertTrue(server.log().contains("Invalid terrain_routing in many.json"));
            assertTrue(server.log().contains("Failed to parse") && server.log().contains("Unknown firewall mode: blocklist"));

            // A new file picked up by vanilla /reload raises the count to 4.
            server.file("config/dimconfig/end.json", "{\"mode\":\"denylist\",\"dimensions\":[\"minecraft:the_end\"]}");
            server.run("reload");
            assertTrue(server.run("dimfirewall rules").startsWith("[dimconfig] 4 rule(s) loaded:"));
        }
    }
}
