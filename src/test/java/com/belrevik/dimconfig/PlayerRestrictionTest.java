/*
 * Covers the per-player restrictions from the server config: /backToSpawn with its dimension list,
 * countdown and cooldown, and the item-use, block-place, portal and equipment lists. Each test
 * starts a server with Steve and the operator Op, moves players with console commands and reads
 * the resulting messages and inventories. List entries take the form dimension|id, where * stands
 * for any dimension and # marks a tag.
 */
package com.belrevik.dimconfig;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 14 to 18: /backToSpawn and the item-use, block-place, portal and equipment restrictions. */
class PlayerRestrictionTest {
    @TempDir Path dir;

    @Test
    void backToSpawnFollowsItsSettings() throws Exception {
        try (TestServer server = TestServer.withPlayers(dir, "[home_command]\nenabled = true\nlistMode = \"BLOCK\"\ndimensions = [\"minecraft:the_end\"]\n")) {
            // With no spawn point set, Steve in the nether is sent to world spawn at 0, 64, 0 in
            // the overworld.
            server.run("move Steve minecraft:the_nether 10 70 10");
            assertTrue(server.run("as Steve backToSpawn").contains("[to Steve] Teleported to world spawn."));
            assertTrue(server.run("inventory Steve").startsWith("Steve in minecraft:overworld at 0, 64, 0"));
            server.run("spawnpoint Steve minecraft:the_nether 5 70 5", "move Steve minecraft:the_end 0 64 0", "move Op minecraft:the_end 0 64 0");
            assertTrue(server.run("as Steve backToSpawn").contains("[to Steve] You cannot use /backToSpawn in this dimension."));
            assertTrue(server.run("as Op backToSpawn").contains("[to Op] Teleported to world spawn."), "ops bypass the dimension list");
            server.run("move Steve minecraft:overworld 0 64 0");
            // Once a spawn point exists, the command sends Steve to it even across dimensions:
            // from the overworld to the nether at 5, 70, 5.
            assertTrue(server.run("as Steve backToSpawn").contains("[to Steve] Teleported to your bed."));
            assertTrue(server.run("inventory Steve").startsWith("Steve in minecraft:the_nether at 5, 70, 5"));
        }
    }

    @Test
    void backToSpawnCountdownAndCooldown() throws Exception {
        String toml = "[home_command]\nenabled = true\ncountdownSeconds = 2\ncooldownSeconds = 60\n";
        try (TestServer server = TestServer.withPlayers(dir, toml)) {
            server.run("move Steve minecraft:the_nether 10 70 10");
            // With countdownSeconds = 2, the first second is announced on the action bar at once.
            assertTrue(server.run("as Steve backToSpawn").contains("[action bar Steve] Teleporting in 2..."));
            assertTrue(server.run("as Steve backToSpawn").contains("A teleport to spawn is already pending."));
            // 20 ticks make one second, so the bar now counts down to 1.
            assertTrue(server.run("tick 20").endsWith("[action bar Steve] Teleporting in 1...\n"));
            // After 39 ticks in total Steve has not moved yet; the fortieth tick, two full
            // seconds, performs the teleport.
            assertTrue(server.run("tick 19", "inventory Steve").contains("Steve in minecraft:the_nether"));
            assertTrue(server.run("tick").contains("Teleported to world spawn."));
            assertTrue(server.run("as Steve backToSpawn").contains("You must wait 60 more seconds"), "the cooldown starts at the teleport");
        }
        try (TestServer server = TestServer.withPlayers(dir, toml)) {
            assertTrue(server.run("as Steve backToSpawn").contains("Teleporting in 2..."), "cooldowns end with the server");
        }
    }

    @Test
    void itemUseIsBlockedPerDimensionInTheAirAndOnBlocks() throws Exception {
        try (TestServer server = TestServer.withPlayers(dir, "[item_restrictions]\nblockedItemUse = [\"minecraft:the_nether|minecraft:ender_pearl\", \"*|#minecraft:swords\"]\n")) {
            // In the overworld only the * entry applies: the pearl is used, and the golden sword
            // is stopped as a member of #minecraft:swords.
            assertTrue(server.run("use Steve minecraft:ender_pearl").contains("Steve used minecraft:ender_pearl"));
            assertTrue(server.run("use Steve minecraft:golden_sword").contains("was stopped from using"));
            server.run("move Steve minecraft:the_nether 0 64 0");
            // In the nether the pearl is stopped both in the air and when aimed at the block below
            // Steve, 0, 63, 0, while bread, which is on no list, goes through.
            String out = server.run("use Steve minecraft:ender_pearl", "useon Steve minecraft:ender_pearl", "use Steve minecraft:bread");
            assertTrue(out.contains("[action bar Steve] You cannot use this item in this dimension.\nSteve was stopped from using minecraft:ender_pearl\n"
                    + "[action bar Steve] You cannot use this item in this dimension.\nSteve was stopped from using minecraft:ender_pearl on 0, 63, 0\n"
                    + "Steve used minecraft:bread"), out);
        }
    }

    @Test
    void blockPlacingIsBlockedPerDimension() throws Exception {
        try (TestServer server = TestServer.withPlayers(dir, "[block_restrictions]\nblockedBlockPlace = [\"minecraft:the_nether|minecraft:tnt\", \"*|#minecraft:logs\"]\n")) {
            // The first tnt fills 1, 64, 0 in the overworld, where only the log tag applies; the
            // refused birch log then leaves that tnt in place.
            assertTrue(server.run("place Steve minecraft:tnt").contains("placed minecraft:tnt at 1, 64, 0; block there: minecraft:tnt"));
            assertTrue(server.run("place Steve minecraft:birch_log").contains("block there: minecraft:tnt"));
            server.run("move Steve minecraft:the_nether 0 64 0");
            String out = server.run("place Steve minecraft:tnt", "place Steve minecraft:stone");
            // In the nether the refused tnt leaves air at the target, and stone, which is on no
            // list, is placed there.
            assertTrue(out.contains("You cannot place this block in this dimension.\nSteve was stopped from placing minecraft:tnt at 1, 64, 0; block there: minecraft:air"), out);
            assertTrue(out.contains("Steve placed minecraft:stone at 1, 64, 0; block there: minecraft:stone"), out);
        }
    }

    @Test
    void portalTravelIsBlockedFromPortalBlocks() throws Exception {
        try (TestServer server = TestServer.withPlayers(dir, "[portal_restrictions]\nenabled = true\nblockedPortalTravel = [\"minecraft:overworld|minecraft:the_nether\"]\n")) {
            String out = server.run("portal Steve minecraft:the_nether");
            // The entry blocks travel from the overworld to the nether, so Steve is told and stays
            // in the overworld.
            assertTrue(out.contains("[to Steve] You cannot use this portal in this dimension.\nSteve could not travel to minecraft:the_nether; now in minecraft:overworld"), out);
            assertTrue(server.run("portal Steve minecraft:the_nether minecraft:stone").contains("Steve travelled to minecraft:the_nether"), "no portal block: not checked");
            assertTrue(server.run("portal Op minecraft:the_nether").contains("Op travelled"), "ops bypass");
            // The trip with stone left Steve in the nether. Back in the overworld, an end-portal
            // trip to the_end is not listed and succeeds.
            server.run("move Steve minecraft:overworld 0 64 0");
            assertTrue(server.run("portal Steve minecraft:the_end minecraft:end_portal").contains("Steve travelled to minecraft:the_end"));
        }
    }

    @Test
    void blockedEquipmentLeavesTheArmourSlots() throws Exception {
        try (TestServer server = TestServer.withPlayers(dir, "[equipment_restrictions]\nenabled = true\nblockedEquipment = [\"*|minecraft:elytra\", \"minecraft:the_nether|minecraft:diamond_helmet\"]\n")) {
            server.run("equip Steve chest minecraft:elytra", "equip Steve head minecraft:diamond_helmet", "equip Op chest minecraft:elytra");
            // One tick is enough for the check to run: the elytra, blocked everywhere, is taken
            // off Steve, while the helmet, blocked only in the nether, stays on.
            assertTrue(server.run("tick").contains("[action bar Steve] You cannot wear this item in this dimension."));
            assertTrue(server.run("inventory Steve").contains("head=1 minecraft:diamond_helmet chest=empty legs=empty feet=empty; inventory: [1 minecraft:elytra]"));
            assertTrue(server.run("inventory Op").contains("chest=1 minecraft:elytra"), "ops bypass");
            server.run("move Steve minecraft:the_nether 0 64 0");
            // In the nether the helmet is removed too, and each round adds another removed elytra
            // to the inventory; after 35 rounds a removed piece no longer fits and is dropped
            // instead.
            for (int i = 0; i < 35; i++) server.run("equip Steve chest minecraft:elytra", "tick");
            String out = server.run("inventory Steve");
            assertTrue(out.contains("head=empty chest=empty") && out.contains("dropped: [1 minecraft:elytra]"), out);
        }
    }
}
