// Stand-in for CMPackageCouriers' CourierTarget: entities planes can fly to, registered by id.
package com.kreidev.cmpackagecouriers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class CourierTarget {
    private static final Map<UUID, CourierTarget> TARGETS = new LinkedHashMap<>();
    private final Entity entity;

    public CourierTarget(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }

    public static void addOrUpdateTarget(CourierTarget target) { TARGETS.put(target.entity.getUUID(), target); }

    public static Map<UUID, CourierTarget> getTargets() { return TARGETS; }
}
