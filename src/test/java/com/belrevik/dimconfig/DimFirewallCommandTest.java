/*
 * Exercises the /dimfirewall subcommands against two rule files: an exact-dimension denylist for
 * the nether with a terrain route, and a wildcard allowlist with a seed lock and a noise-settings
 * key the registry lacks. Each test starts from the same two files and checks the printed report
 * lines.
 */
package com.belrevik.dimconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4 to 7: /dimfirewall reload, rules, inspect and diagnose. */
class DimFirewallCommandTest {
    @TempDir Path dir;

    private TestServer server() throws Exception {
        // nether.json mixes a resource_key source with a namespace source. wild.json writes its
        // action as "LOCK", which the reports print in lower case, and names minecraft:bogus, a
        // key that diagnose flags as missing.
        return new TestServer(dir)
                .file("config/dimconfig/nether.json", """
                        {"mode":"denylist","dimensions":["minecraft:the_nether"],
                         "sources":[{"resource_key":"minecraft:ore_quartz"},{"namespace":"othermod"}],
                         "terrain_routing":{"action":"forward_from","source_dimension":"mymod:sky"}}""")
                .file("config/dimconfig/wild.json", """
                        {"mode":"allowlist","dimensions":["minecraft:the_*"],"sources":[{"namespace":"minecraft"}],
                         "seed":{"action":"LOCK","value":99,"noise_settings":"minecraft:bogus"}}""")
                .start();
    }

    @Test
    void reloadRereadsTheFilesAndChecksNoiseSettings() throws Exception {
        try (TestServer server = server()) {
            // Overwriting wild.json while the server runs and then reloading shows that the
            // command rereads the folder: rule 2 becomes x:* with no sources and no seed lock.
            server.file("config/dimconfig/wild.json", "{\"mode\":\"allowlist\",\"dimensions\":[\"x:*\"]}");
            String out = server.run("dimfirewall reload");
            assertTrue(out.contains("[dimconfig] Firewall reloaded: 2 rule(s) from config/dimconfig/"), out);
            assertTrue(server.run("dimfirewall rules").contains("[2] allowlist | x:* | 0 sources ()"));
            // an operator-only command tree: a player without permission doesn't get it
            server.run("join Alex");
            assertTrue(server.run("as Alex dimfirewall rules").contains("Unknown or incomplete command"));
        }
    }

    @Test
    void rulesListsEveryRuleWithItsActions() throws Exception {
        try (TestServer server = server()) {
            String out = server.run("dimfirewall rules");
            assertTrue(out.contains("[dimconfig] 2 rule(s) loaded:"), out);
            // Resource-key sources print with a key: prefix and namespaces print bare. The count
            // word is "sources" for 2 and "source" for 1.
            assertTrue(out.contains("[1] denylist | minecraft:the_nether | 2 sources (key:minecraft:ore_quartz, othermod)"
                    + " [terrain: forward_from(mymod:sky)]"), out);
            assertTrue(out.contains("[2] allowlist | minecraft:the_* | 1 source (minecraft) [seed: lock(99), noise: minecraft:bogus]"), out);
        }
    }

    @Test
    void inspectShowsTheRulesMatchingADimension() throws Exception {
        try (TestServer server = server()) {
            String nether = server.run("dimfirewall inspect minecraft:the_nether");
            // the_nether matches rule 1 by its exact id and rule 2 through minecraft:the_*, so
            // both are listed with what each blocks or allows.
            assertTrue(nether.contains("[1] denylist — blocks: key:minecraft:ore_quartz, othermod"), nether);
            assertTrue(nether.contains("[2] allowlist — allows: minecraft [seed: lock(99), noise: minecraft:bogus]"), nether);
            // the exact bucket has no seed lock, so the wildcard rule's lock applies
            assertTrue(nether.contains("Effective locked seed: 99"), nether);
            String end = server.run("dimfirewall inspect minecraft:the_end");
            // the_end matches only the wildcard rule, so its noise override comes from there.
            assertTrue(end.contains("Effective noise settings override: minecraft:bogus"), end);
            // The overworld fits neither pattern, so the whole report is this one line.
            assertEquals("[dimconfig] No active rules for minecraft:overworld — all worldgen passes through freely.",
                    server.run("dimfirewall inspect minecraft:overworld").trim());
        }
    }

    @Test
    void diagnoseReportsEachLevelsNoiseSettings() throws Exception {
        try (TestServer server = server()) {
            String out = server.run("dimfirewall diagnose");
            // Three levels exist here: the overworld, the nether and the end.
            assertTrue(out.startsWith("[dimconfig] Worldgen diagnosis: (3 dimensions)"), out);
            // No rule matches the overworld, so every setting reads as absent.
            assertTrue(out.contains("minecraft:overworld\n    Generator noise settings: minecraft:overworld\n    Override active: NO\n"
                    + "    Configured noise_settings: (none)\n    Locked seed: (none)"), out);
            // The bogus key is kept in the report but marked as not found in the registry.
            assertTrue(out.contains("Configured noise_settings: minecraft:bogus [!] key not found in registry -- check spelling"), out);
            assertTrue(out.contains("Locked seed: 99"), out);
            assertTrue(out.contains("Available noise_settings keys:\n    minecraft:amplified\n    minecraft:end\n"), out);
        }
    }
}
