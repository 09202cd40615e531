package com.belrevik.dimconfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Host;

/**
 * Starts the stand-in server in-process on a game folder, as a server owner would (the mod is on
 * the class path here), and collects what it prints.
 */
final class TestServer implements AutoCloseable {
    private static final PrintStream ORIGINAL_OUT = System.out;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final Path dir;
    Host host;

    TestServer(Path dir) {
        this.dir = dir;
    }

    /** A started server with this server config and two players online: Steve, and Op (an operator). */
    static TestServer withPlayers(Path dir, String serverToml) throws IOException {
        TestServer server = new TestServer(dir).file("world/serverconfig/dimconfig-server.toml", serverToml).start();
        server.run("join Steve", "join Op op");
        return server;
    }

    /** Writes a file of the game folder, creating its folders. */
    TestServer file(String path, String text) throws IOException {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
        return this;
    }

    /** Puts the fixture mod (a biome, features, a structure, a dimension, pool and preset additions) into mods/. */
    TestServer withFixtureMod() throws Exception {
        Path fixture = Path.of(TestServer.class.getResource("/fixturemod/META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        try (var files = Files.walk(fixture)) {
            for (Path f : files.filter(Files::isRegularFile).toList()) {
                file("mods/fixturemod/" + fixture.relativize(f).toString().replace('\\', '/'), Files.readString(f));
            }
        }
        return this;
    }

    TestServer start() throws IOException {
        if (!Files.exists(dir.resolve("server.properties"))) file("server.properties", "level-seed=42\n");
        output.reset();
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) {
                output.write(b);
                ORIGINAL_OUT.write(b);
            }
        }, true, StandardCharsets.UTF_8));
        host = Host.start(dir);
        return this;
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        int from = output.size();
        for (String line : lines) host.run(line);
        byte[] all = output.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }

    /** Everything printed since the start, log lines included. */
    String log() {
        return output.toString(StandardCharsets.UTF_8);
    }

    @Override public void close() {
        if (host != null && !host.isStopped()) host.run("stop");
        System.setOut(ORIGINAL_OUT);
    }
}
