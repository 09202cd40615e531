// Stand-in for Minecraft's Player: armour slots, inventory, items dropped.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** The host's part: what the player dropped. */
    public final List<ItemStack> dropped = new ArrayList<>();

    protected Player(UUID uuid, Level level) { super(uuid, level); }

    public Inventory getInventory() { return inventory; }

    /**
     * Equipment lives in a map apart from the inventory, so MAINHAND is not tied to a selected
     * inventory slot as in Minecraft.
     */
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public void drop(ItemStack stack, boolean includeThrowerName) { dropped.add(stack); }
}
