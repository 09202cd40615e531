// Stand-in for Minecraft's ServerPlayer: a connected player; messages to it are printed.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final GameProfile gameProfile;
    private final int permissionLevel;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private float respawnAngle;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, int permissionLevel) {
        super(gameProfile.getId(), level);
        this.server = server;
        this.gameProfile = gameProfile;
        this.permissionLevel = permissionLevel;
    }

    public GameProfile getGameProfile() { return gameProfile; }
    /**
     * Compares against the level fixed at construction, not the server's per-profile permissions
     * as in Minecraft.
     */
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public BlockPos getRespawnPosition() { return respawnPosition; }
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }
    public float getRespawnAngle() { return respawnAngle; }

    /**
     * Ignores forced and sendMessage, so no message is ever sent, unlike Minecraft.
     */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
        this.respawnAngle = angle;
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        moveTo(level, x, y, z, yRot, xRot);
        return true;
    }

    /**
     * Prints to standard output instead of sending a chat packet to the client.
     */
    public void sendSystemMessage(Component message) {
        System.out.println("[to " + gameProfile.getName() + "] " + message.getString());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[" + (actionBar ? "action bar" : "to") + " " + gameProfile.getName() + "] " + message.getString());
    }
}
