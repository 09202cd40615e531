// Stand-in for Minecraft's ItemStack: an item and a count.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    /**
     * The count is final here; Minecraft's stacks can be grown, shrunk or set in place.
     */
    private final int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(Item item) { this(item, 1); }

    public Item getItem() { return isEmpty() ? BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("air")) : item; }
    public int getCount() { return count; }
    public boolean isEmpty() {
        return item == null || count <= 0 || "minecraft:air".equals(String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
    }
    public boolean is(TagKey<Item> tag) { return !isEmpty() && item.builtInRegistryHolder().is(tag); }

    @Override public String toString() { return isEmpty() ? "empty" : count + " " + item; }
}
