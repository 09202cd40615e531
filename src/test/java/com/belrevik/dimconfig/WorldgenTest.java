/*
 * Tests the worldgen side with the fixture mod installed: /dimfirewall snapshot, the pin,
 * restore_vanilla, forward_from and use_mod terrain routes, per-dimension feature suppression and
 * /locate. Results are read from command output, the snapshot files on disk, the log, the
 * registry, and from generate, which lists each feature it placed or suppressed for a dimension.
 * Several tests run servers one after another on one folder and edit files between them, so later
 * starts see what earlier ones wrote.
 */
package com.belrevik.dimconfig;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8, 9, 12 and 13: the snapshot, terrain routing, the feature and locate firewalls. */
class WorldgenTest {
    @TempDir Path dir;

    @Test
    void snapshotWritesRulesPinsLiveFilesAndSummary() throws Exception {
        try (TestServer server = new TestServer(dir).withFixtureMod().start()) {
            String out = server.run("dimfirewall snapshot");
            // The snapshot proposes one rule per dimension that names the namespaces seen there,
            // pins terrain, and locks the current seed, 42, with the level's noise settings; the
            // nether draws only on the game.
            assertTrue(out.contains("minecraft:overworld — minecraft, fixturemod (terrain pinned from: vanilla) [seed locked: 42, noise: minecraft:overworld]"), out);
            assertTrue(out.contains("fixturemod:sky — minecraft, fixturemod (terrain pinned from: fixturemod) [seed locked: 42, noise: minecraft:amplified]"), out);
            assertTrue(out.contains("minecraft:the_nether — minecraft (vanilla only)"), out);
            assertTrue(out.contains("Live: 5 biomes, minecraft:overworld noise settings, 8 placed features, 6 configured features"), out);
            assertTrue(out.contains("Pool injectors (all dims): fixturemod"), out);
            assertTrue(out.contains("Global live: 0 density funcs, 0 noise params, 1 structures, 1 structure sets, 0 template pools"), out);

            Path config = dir.resolve("config/dimconfig");
            String date = LocalDate.now().toString();
            // The file name carries today's ISO date, and the second rule in its array belongs to
            // the nether.
            JsonObject snapshot = JsonParser.parseString(Files.readString(config.resolve("worldgen-snapshot-" + date + ".json"))).getAsJsonObject();
            JsonObject nether = snapshot.getAsJsonArray("rules").get(1).getAsJsonObject();
            // The rule is written in the config-rule shape, with its live counts under
            // _live_snapshot after the regular keys.
            assertTrue(nether.toString().startsWith("{\"mode\":\"allowlist\",\"dimensions\":[\"minecraft:the_nether\"],"
                    + "\"sources\":[{\"namespace\":\"minecraft\"},{\"namespace\":\"fixturemod\"}],\"terrain_routing\":{\"action\":\"pin\"},"
                    + "\"seed\":{\"action\":\"lock\",\"value\":42,\"noise_settings\":\"minecraft:nether\"},\"_live_snapshot\":{\"biomes\":3"), nether.toString());
            // terrain-snapshot holds one stem per dimension under namespace/path, together with
            // copies of the worldgen files.
            Path snap = config.resolve("terrain-snapshot");
            assertTrue(Files.exists(snap.resolve("minecraft/overworld.json")));
            assertTrue(Files.readString(snap.resolve("fixturemod/sky.json")).contains("fixturemod:crystal_fields"));
            // shared worldgen files: the alphabetically last mod shipping the file wins, here the game
            assertTrue(Files.readString(snap.resolve("worldgen/multi_noise_biome_source_parameter_list/overworld.json")).contains("minecraft:plains"));
            assertTrue(Files.readString(snap.resolve("fixturemod/worldgen/placed_feature/crystal_ore.json")).contains("\"feature\": \"fixturemod:crystal_ore\""));
            assertTrue(Files.exists(snap.resolve("minecraft/worldgen/density_function/overworld/continents.json")));
            assertTrue(Files.exists(snap.resolve("minecraft/dimension/the_end.json")));
            assertTrue(Files.exists(snap.resolve("fixturemod/worldgen/structure_set/crystal_towers.json")));

            // A second snapshot on the same day does not overwrite the first but takes the _2
            // suffix.
            assertTrue(server.run("dimfirewall snapshot").contains("Snapshot: worldgen-snapshot-" + date + "_2.json"));
        }
    }

    @Test
    void pinServesTheSnapshotRewrittenIntoDimconfig() throws Exception {
        try (TestServer server = new TestServer(dir).withFixtureMod()
                .file("config/dimconfig/pin.json", "{\"mode\":\"denylist\",\"dimensions\":[\"minecraft:overworld\"],\"terrain_routing\":{\"action\":\"pin\"}}")
                .start()) {
            // Without terrain-snapshot the pin cannot work, so startup logs the restore_vanilla
            // fallback; the snapshot taken next creates the folder for the following servers.
            assertTrue(server.log().contains("not found — falling back to restore_vanilla (run /dimfirewall snapshot first)"));
            server.run("dimfirewall snapshot");
        }
        // Deleting the dated summary files shows that the pin reads only the terrain-snapshot
        // folder.
        try (var files = Files.list(dir.resolve("config/dimconfig"))) {
            for (Path f : files.filter(p -> p.getFileName().toString().startsWith("worldgen-snapshot")).toList()) Files.delete(f);
        }
        // a mod's density function with a minecraft one's path stays the mod's
        Path snap = dir.resolve("config/dimconfig/terrain-snapshot");
        Path settings = snap.resolve("minecraft/worldgen/noise_settings/overworld.json");
        // Points initial_density_without_jaggedness in the copied overworld noise settings at
        // fixturemod: instead of minecraft:; the registry check at the end reads it back.
        Files.writeString(settings, Files.readString(settings).replaceFirst(
                "(\"initial_density_without_jaggedness\": *)\"minecraft:", "$1\"fixturemod:"));
        // pinned copies are matched as the minecraft: features they copy; the snapshot's stems replace no routing
        try (TestServer server = new TestServer(dir).withFixtureMod()
                .file("config/dimconfig/terrain-snapshot/fixturemod/worldgen/density_function/overworld/depth.json", "1.5")
                .file("config/dimconfig/pin.json", """
                {"rules":[{"mode":"denylist","dimensions":["minecraft:overworld"],"sources":[{"resource_key":"minecraft:ore_coal"}],"terrain_routing":{"action":"pin"}},
                 {"mode":"allowlist","dimensions":["minecraft:overworld"],"sources":[{"namespace":"minecraft"}]},
                 {"mode":"denylist","dimensions":["minecraft:the_nether"],"terrain_routing":{"action":"forward_from","source_dimension":"fixturemod:sky"}}]}""").start()) {
            // The log counts what the pin moves into the dimconfig: namespace: 7 density functions
            // and 4 noise parameters.
            assertTrue(server.log().contains("[dimconfig pin-rewrite] minecraft:overworld: scoping 7 DFs + 4 noise params → dimconfig:"), server.log());
            String diagnose = server.run("dimfirewall diagnose");
            // The generator now uses dimconfig:overworld, and with no seed rule no override is
            // active.
            assertTrue(diagnose.contains("minecraft:overworld\n    Generator noise settings: dimconfig:overworld\n    Override active: NO"), diagnose);
            String generated = server.run("generate minecraft:overworld");
            // Rule 1's minecraft:ore_coal key still catches the pinned dimconfig:ore_coal_upper,
            // and rule 2's minecraft-only allowlist keeps dimconfig:trees_plains while leaving out
            // the mod's crystal ore.
            assertTrue(generated.contains("suppressed dimconfig:ore_coal_upper") && generated.contains("placed dimconfig:trees_plains")
                    && !generated.contains("crystal_ore"), generated);
            assertTrue(generated.contains("noise settings dimconfig:overworld"), generated);
            String nether = server.run("generate minecraft:the_nether");
            // The nether takes fixturemod:sky's stem, with its amplified noise settings and
            // crystal ore.
            assertTrue(nether.contains("placed fixturemod:crystal_ore") && nether.contains("noise settings minecraft:amplified"), nether);
            var pinned = server.host.server().registryAccess().registryOrThrow(Registries.NOISE_SETTINGS).get(ResourceLocation.parse("dimconfig:overworld"));
            // The edited reference stays fixturemod:overworld/depth rather than being moved into
            // dimconfig:.
            assertTrue(pinned.json().toString().contains("\"initial_density_without_jaggedness\":\"fixturemod:overworld/depth\""));
        }
        // a pinned stem without the snapshot's preset keeps the game's preset
        Files.delete(snap.resolve("worldgen/multi_noise_biome_source_parameter_list/overworld.json"));
        try (TestServer server = new TestServer(dir).withFixtureMod().file("config/dimconfig/pin.json",
                "{\"mode\":\"denylist\",\"dimensions\":[\"minecraft:overworld\"],\"terrain_routing\":{\"action\":\"pin\"}}").start()) {
            // Without that preset copy, the plains trees are placed under their minecraft: id.
            assertTrue(server.run("generate minecraft:overworld").contains("placed minecraft:trees_plains"));
        }
    }

    @Test
    void routingActionsServeTheirLevelStems() throws Exception {
        try (TestServer server = new TestServer(dir).withFixtureMod().file("config/dimconfig/routes.json", """
                {"rules":[
                 {"mode":"denylist","dimensions":["minecraft:overworld"],"terrain_routing":{"action":"restore_vanilla"}},
                 {"mode":"denylist","dimensions":["minecraft:the_nether"],"terrain_routing":{"action":"forward_from","source_dimension":"fixturemod:sky"}},
                 {"mode":"denylist","dimensions":["minecraft:the_end"],"terrain_routing":{"action":"use_mod","mod":"fixturemod","source_dimension":"fixturemod:sky"}},
                 {"mode":"denylist","dimensions":["fixture*:sky"],"terrain_routing":{"action":"use_mod","mod":"nomod"}},
                 {"mode":"denylist","dimensions":["nomod:*"],"terrain_routing":{"action":"pin"}},
                 {"mode":"denylist","dimensions":["nomod:a"],"terrain_routing":{"action":"forward_from","source_dimension":"nomod:b"}}]}""").start()) {
            String log = server.log();
            // Each applied route gets a Terrain routing log line naming the dimension and the
            // action.
            assertTrue(log.contains("Terrain routing: minecraft:overworld → restore_vanilla"), log);
            assertTrue(log.contains("Terrain routing: minecraft:the_nether → forward_from(fixturemod:sky)"), log);
            assertTrue(log.contains("Terrain routing: minecraft:the_end → use_mod(fixturemod)"), log);
            // fixture*:sky names a mod that is not loaded, so it falls back, and nomod:* matches
            // no known dimension.
            assertTrue(log.contains("Terrain routing: fixturemod:sky → use_mod(nomod) — mod not loaded or no dim JSON; falling back to vanilla"), log);
            assertTrue(log.contains("Wildcard 'nomod:*' matched no known dimensions"), log);
            assertTrue(log.contains("No mod provides dim JSON for 'nomod:b' (forward_from) — skipping"), log);
            // restore_vanilla also restores the vanilla biome preset, without the mod's biome
            assertFalse(server.run("generate minecraft:overworld").contains("crystal_ore"));
            String nether = server.run("generate minecraft:the_nether");
            assertTrue(nether.contains("placed fixturemod:crystal_ore") && nether.contains("noise settings minecraft:amplified"), nether);
            // use_mod with fixturemod and source fixturemod:sky gives the_end the sky's crystal
            // ore.
            assertTrue(server.run("generate minecraft:the_end").contains("placed fixturemod:crystal_ore"));
            assertTrue(server.run("generate fixturemod:sky").contains("placed fixturemod:crystal_ore"), "no vanilla copy: the mod's stem stays");
        }
    }

    @Test
    void featureFirewallSuppressesBlockedFeaturesPerDimension() throws Exception {
        try (TestServer server = new TestServer(dir).withFixtureMod().start()) {
            // With no rule files nothing is suppressed, so any suppression later on comes from the
            // rules.
            assertFalse(server.run("generate minecraft:overworld", "generate minecraft:the_nether").contains("suppressed"));
        }
        // Rules in order: the nether denies quartz ore; over* allows only minecraft; a rule with
        // both an exact id and over* denies minecraft:oak; a sourceless allowlist covers the_*.
        try (TestServer server = new TestServer(dir).withFixtureMod().file("config/dimconfig/features.json", """
                {"rules":[{"mode":"denylist","dimensions":["minecraft:the_nether"],"sources":[{"resource_key":"minecraft:ore_quartz"}]},
                 {"mode":"allowlist","dimensions":["minecraft:over*"],"sources":[{"namespace":"minecraft"}]},
                 {"mode":"denylist","dimensions":["fixturemod:sky","minecraft:over*"],"sources":[{"resource_key":"minecraft:oak"}]},
                 {"mode":"allowlist","dimensions":["minecraft:the_*"]}]}""").start()) {
            String nether = server.run("generate minecraft:the_nether");
            // Only the denied quartz key is suppressed, while gold ore and glowstone are still
            // placed.
            assertTrue(nether.contains("suppressed minecraft:ore_quartz_nether"), nether);
            assertTrue(nether.contains("placed minecraft:ore_gold_nether") && nether.contains("placed minecraft:glowstone"), nether);
            String overworld = server.run("generate minecraft:overworld");
            // In the overworld the minecraft-only allowlist drops fixturemod:crystal_ore but keeps
            // the coal ore.
            assertTrue(overworld.contains("suppressed fixturemod:crystal_ore") && overworld.contains("placed minecraft:ore_coal_upper"), overworld);
            assertTrue(overworld.contains("suppressed minecraft:trees_plains"), "a rule's wildcard holds beside its exact ids");
            // a sourceless allowlist blocks everything, but only where no exact-dimension rule exists
            String end = server.run("generate minecraft:the_end");
            // the_end is matched only by the_*, so with no allowed source every feature there is
            // suppressed.
            assertTrue(end.contains("suppressed minecraft:end_spike") && !end.contains("placed"), end);
        }
    }

    @Test
    void locateFindsNothingWhenTheStructureIsBlocked() throws Exception {
        try (TestServer server = new TestServer(dir).file("config/dimconfig/locate.json",
                "{\"mode\":\"denylist\",\"dimensions\":[\"minecraft:overworld\"],\"sources\":[{\"resource_key\":\"minecraft:village_plains\"}]}").start()) {
            // The denylisted village is reported as not found, as if none existed, while an
            // unlisted desert pyramid is found.
            assertTrue(server.run("locate structure minecraft:village_plains").contains("Could not find a structure of type \"minecraft:village_plains\" nearby"));
            assertTrue(server.run("locate structure minecraft:desert_pyramid").contains("The nearest minecraft:desert_pyramid is at"));
            assertTrue(server.run("locate structure minecraft:fortress").contains("Could not find"), "no fortress biome in the overworld");
            server.run("join Steve op", "move Steve minecraft:the_nether 0 64 0");
            // Run as Steve, an operator standing in the nether, locate searches his dimension and
            // finds a fortress.
            assertTrue(server.run("as Steve locate structure minecraft:fortress").contains("The nearest minecraft:fortress is at"));
        }
        // With the rule file deleted, a new server on the same folder finds the village again.
        Files.delete(dir.resolve("config/dimconfig/locate.json"));
        try (TestServer server = new TestServer(dir).start()) {
            assertTrue(server.run("locate structure minecraft:village_plains").contains("The nearest minecraft:village_plains is at"));
        }
    }
}
