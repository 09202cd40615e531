// Stand-in for Minecraft's Entity: position, level, rotation and portal cooldown.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Entity {
    private final UUID uuid;
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private int portalCooldown;

    protected Entity(UUID uuid, Level level) {
        this.uuid = uuid;
        this.level = level;
    }

    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public int getPortalCooldown() { return portalCooldown; }
    public void setPortalCooldown(int ticks) { this.portalCooldown = ticks; }

    /** The host's part: moves the entity, into another level if given. */
    public void moveTo(Level level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /**
     * Always a 0.6 by 1.8 box standing on the position, whatever the entity; Minecraft sizes the
     * box from each entity type's dimensions.
     */
    public AABB getBoundingBox() { return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }
}
