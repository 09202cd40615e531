// Stand-in for Tempad's TimedoorEntity: a door in one level leading to a target dimension.
package earth.terrarium.tempad.common.entity;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class TimedoorEntity extends Entity {
    private final ResourceKey<Level> targetDimension;

    public TimedoorEntity(Level level, ResourceKey<Level> targetDimension) {
        super(UUID.randomUUID(), level);
        this.targetDimension = targetDimension;
    }

    public ResourceKey<Level> getTargetDimension() { return targetDimension; }
}
