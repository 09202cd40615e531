// Stand-in for NeoForge's PlayerInteractEvent: a player right-clicks with an item.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends Event {
    private final Player player;
    private final ItemStack stack;

    /**
     * Keeps no hand or position; NeoForge's PlayerInteractEvent also reports the hand, the
     * position and, for a block click, the face.
     */
    protected PlayerInteractEvent(Player player, ItemStack stack) {
        this.player = player;
        this.stack = stack;
    }

    public Player getEntity() { return player; }
    public Level getLevel() { return player.level(); }
    public ItemStack getItemStack() { return stack; }

    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickItem(Player player, ItemStack stack) { super(player, stack); }
    }

    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickBlock(Player player, ItemStack stack) { super(player, stack); }
    }
}
