/*
 * Tests the seed and noise-settings locks by reading the log line each level prints as it is
 * prepared, the /seed output, level.dat and /dimfirewall diagnose. The world seed is 42 unless a
 * lock on the overworld replaces it; locks on other dimensions only change the seed that their
 * level's RandomState is built with.
 */
package com.belrevik.dimconfig;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrevik.dimconfig.worldgen.SeedContext;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10 and 11: the seed lock and the noise-settings lock. */
class SeedLockTest {
    @TempDir Path dir;

    @Test
    void netherLockBuildsItsRandomStateWithTheLockedSeed() throws Exception {
        // end.json reaches the_end through the wildcard the_e*, so the nether and the end get
        // separate locks, 12345 and 31.
        try (TestServer server = new TestServer(dir).file("config/dimconfig/nether.json",
                "{\"mode\":\"denylist\",\"dimensions\":[\"minecraft:the_nether\"],\"seed\":{\"action\":\"lock\",\"value\":12345}}")
                .file("config/dimconfig/end.json",
                        "{\"mode\":\"denylist\",\"dimensions\":[\"mymod:sky\",\"minecraft:the_e*\"],\"seed\":{\"action\":\"lock\",\"value\":31}}").start()) {
            assertTrue(server.log().contains("Preparing level minecraft:the_nether: generator noise settings minecraft:nether, RandomState seed 12345"));
            // The overworld keeps the world seed 42 that TestServer writes into server.properties.
            assertTrue(server.log().contains("Preparing level minecraft:overworld: generator noise settings minecraft:overworld, RandomState seed 42"));
            assertTrue(server.log().contains("Preparing level minecraft:the_end: generator noise settings minecraft:end, RandomState seed 31"));
            assertTrue(server.run("seed").contains("Seed: [42]"), "a nether lock leaves the world seed alone");

            // Post-load repair: a locked level the mixin didn't handle gets a new RandomState
            ServerLevel nether = server.host.server().getLevel(Level.NETHER);
            // The current RandomState is kept so it can be compared by identity after the repair.
            RandomState before = nether.getChunkSource().randomState();
            // Dropping the nether from MIXIN_APPLIED_DIMS makes it look unhandled at load, and
            // posting ServerStartedEvent again runs the repair that checks this set.
            SeedContext.MIXIN_APPLIED_DIMS.remove(Level.NETHER);
            NeoForge.EVENT_BUS.post(new ServerStartedEvent(server.host.server()));
            assertTrue(server.log().contains("Post-load seed repair applied for minecraft:the_nether (seed: 12345)"));
            // The level must now hold a different RandomState object.
            assertNotSame(before, nether.getChunkSource().randomState());
        }
    }

    @Test
    void overworldLockChangesTheSeedAndIsPersisted() throws Exception {
        try (TestServer server = new TestServer(dir).file("config/dimconfig/ow.json",
                "{\"mode\":\"denylist\",\"dimensions\":[\"minecraft:overworld\"],\"seed\":{\"action\":\"lock\",\"value\":777}}").start()) {
            // An overworld lock replaces the world seed itself, and unlocked levels such as
            // the_end follow it to 777.
            assertTrue(server.run("seed").contains("Seed: [777]"));
            assertTrue(server.log().contains("Persisted locked seed 777 into PrimaryLevelData for minecraft:overworld"));
            assertTrue(server.log().contains("Preparing level minecraft:the_end: generator noise settings minecraft:end, RandomState seed 777"));
        }
        // This is checked after the first server has stopped. The rule file is then deleted, so on
        // the third start level.dat alone must supply 777 over the 42 in server.properties.
        assertTrue(Files.readString(dir.resolve("world/level.dat")).contains("\"seed\":777"));
        Files.delete(dir.resolve("config/dimconfig/ow.json"));
        try (TestServer server = new TestServer(dir).start()) {
            assertTrue(server.run("seed").contains("Seed: [777]"), "the next start reads the persisted seed back");
        }
    }

    @Test
    void noiseSettingsLockOverridesTheGenerator() throws Exception {
        try (TestServer server = new TestServer(dir).file("config/dimconfig/ow.json", """
                {"mode":"denylist","dimensions":["minecraft:overworld"],"seed":{"action":"lock","value":5,"noise_settings":"minecraft:nether"}}""")
                .file("config/dimconfig/end.json", """
                {"mode":"denylist","dimensions":["minecraft:the_end"],"seed":{"action":"lock","value":6,"noise_settings":"minecraft:nope"}}""")
                .start()) {
            String log = server.log();
            // The lock's noise_settings replaces the overworld generator's own settings, and the
            // log names the override.
            assertTrue(log.contains("Preparing level minecraft:overworld: generator noise settings minecraft:nether, RandomState seed 5 with noise settings minecraft:nether"), log);
            // The unknown key is reported together with the registry's four keys and is not
            // applied, which diagnose confirms below with Override active: NO for the end.
            assertTrue(log.contains("Invalid noise_settings 'minecraft:nope' in rule for dimensions [minecraft:the_end]."
                    + " This key does not exist in the registry and will be IGNORED. Available keys: [minecraft:amplified, minecraft:end,"
                    + " minecraft:nether, minecraft:overworld]"), log);
            // The nether shares minecraft:nether with the overridden overworld but has no override
            // of its own, and this gets a separate log line.
            assertTrue(log.contains("Dimension minecraft:the_nether uses noise settings 'minecraft:nether' but no noise_settings override"), log);
            String diagnose = server.run("dimfirewall diagnose");
            assertTrue(diagnose.contains("minecraft:overworld\n    Generator noise settings: minecraft:nether\n    Override active: YES (minecraft:nether)\n"
                    + "    Configured noise_settings: minecraft:nether\n    Locked seed: 5"), diagnose);
            assertTrue(diagnose.contains("Generator noise settings: minecraft:end\n    Override active: NO"), diagnose);
        }
    }
}
