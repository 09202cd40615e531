/*
 * Checks the Tempad and package-courier compatibility rules through console commands on started
 * servers with Steve and the operator Op online. Each try block starts a fresh server with its own
 * config section, so one list mode, dimension list or enabled switch is varied at a time.
 */
package com.belrevik.dimconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 19 and 20: Tempad timedoors and CMPackageCouriers planes, depots and transmitters. */
class CompatTest {
    @TempDir Path dir;

    @Test
    void timedoorsFollowTheTempadList() throws Exception {
        // BLOCK on the_end: Steve's door there fails, his door to the nether opens, and Op's door
        // to the_end opens because operators pass the list.
        try (TestServer server = TestServer.withPlayers(dir, "[tempad]\nenabled = true\nlistMode = \"BLOCK\"\ndimensions = [\"minecraft:the_end\"]\n")) {
            assertEquals("Timedoor failed: Tempad travel to or from this dimension is blocked.\n"
                    + "Timedoor opened from minecraft:overworld to minecraft:the_nether\n"
                    + "Timedoor opened from minecraft:overworld to minecraft:the_end\n",
                    server.run("timedoor Steve minecraft:the_end", "timedoor Steve minecraft:the_nether", "timedoor Op minecraft:the_end"));
            // Once Steve stands in the_end, his door out is refused although the overworld is not
            // on the list.
            server.run("move Steve minecraft:the_end 0 64 0");
            assertTrue(server.run("timedoor Steve minecraft:overworld").contains("failed"), "the source dimension counts too");
        }
        try (TestServer server = TestServer.withPlayers(dir, "[tempad]\nenabled = true\nlistMode = \"ALLOW\"\ndimensions = [\"minecraft:overworld\"]\n")) {
            // ALLOW on the overworld only: the nether target fails, while a door from the
            // overworld to the overworld opens.
            assertTrue(server.run("timedoor Steve minecraft:the_nether").contains("failed"));
            assertTrue(server.run("timedoor Steve minecraft:overworld").contains("opened"));
        }
        try (TestServer server = TestServer.withPlayers(dir, "[tempad]\nenabled = false\nlistMode = \"ALLOW\"\ndimensions = []\n")) {
            // With enabled = false the list is not applied at all.
            assertTrue(server.run("timedoor Steve minecraft:the_end").contains("opened"));
        }
    }

    @Test
    void planesDepotsAndTransmittersFollowTheTargetingModes() throws Exception {
        String lists = "playerTargetingMode = \"BLOCK\"\nplayerTargetingDimensions = [\"minecraft:the_nether\"]\n"
                + "depotTargetingMode = \"ALLOW\"\ndepotTargetingDimensions = [\"minecraft:overworld\"]\n";
        try (TestServer server = TestServer.withPlayers(dir, "[cmpackagecouriers]\nenabled = true\n" + lists)) {
            server.run("move Steve minecraft:the_nether 0 64 0");
            // Op to Steve fails because the receiver stands in the blocked nether, while Steve to
            // Op is delivered, so the sender's dimension is not checked. The the_end depot lies
            // outside the overworld-only ALLOW list.
            String out = server.run("plane Op Steve", "plane Steve Op", "depot home minecraft:the_end", "depot shop minecraft:overworld");
            assertEquals("Plane from Op to Steve: not delivered\nPlane from Steve to Op: delivered\n"
                    + "Depot home in minecraft:the_end: target not found\nDepot shop in minecraft:overworld: target found\n", out);
            // Standing in the blocked nether, Steve is missing from target lists: his own list is
            // empty and Op's holds only Op.
            assertEquals("Courier targets: []\nCourier targets: [Op]\n", server.run("transmitter Steve", "transmitter Op"));
        }
        try (TestServer server = TestServer.withPlayers(dir, "[cmpackagecouriers]\nenabled = false\n" + lists)) {
            server.run("move Steve minecraft:the_nether 0 64 0");
            // Disabled, the same lists change nothing, and Steve now appears in his own target
            // list.
            assertEquals("Plane from Op to Steve: delivered\nDepot home in minecraft:the_end: target found\nCourier targets: [Steve]\n",
                    server.run("plane Op Steve", "depot home minecraft:the_end", "transmitter Steve"));
        }
    }
}
