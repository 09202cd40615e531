// Stand-in for Minecraft's MinecraftServer: the server's registries, levels, players and world data.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.PrimaryLevelData;

public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final PrimaryLevelData worldData;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);

    /**
     * Only stores what it is given, while Minecraft's constructor also takes level storage, packs,
     * services and a thread.
     */
    public MinecraftServer(RegistryAccess registryAccess, PrimaryLevelData worldData) {
        this.registryAccess = registryAccess;
        this.worldData = worldData;
    }

    public RegistryAccess registryAccess() { return registryAccess; }
    public PrimaryLevelData getWorldData() { return worldData; }
    public PlayerList getPlayerList() { return playerList; }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    /** The host's part: adds a prepared level. */
    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }
}
