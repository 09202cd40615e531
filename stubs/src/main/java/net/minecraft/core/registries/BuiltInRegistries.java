// Stand-in for Minecraft's BuiltInRegistries: the game's items and blocks (a few of each).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /**
     * Plain registries here, so an unknown id gives null, while Minecraft's block and item
     * registries fall back to air.
     */
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);

    static {
        // Only these ids exist here, each bound to a bare Block.
        for (String id : new String[] {"air", "stone", "dirt", "grass_block", "tnt", "oak_log", "spruce_log",
                "birch_log", "obsidian", "netherrack", "glowstone", "end_stone", "coal_ore", "iron_ore",
                "nether_quartz_ore", "nether_gold_ore", "nether_portal", "end_portal", "end_gateway"}) {
            BLOCK.register(ResourceKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(id)), new Block());
        }
        for (String id : new String[] {"air", "ender_pearl", "elytra", "diamond_helmet", "diamond_chestplate",
                "diamond_leggings", "diamond_boots", "wooden_sword", "stone_sword", "iron_sword", "golden_sword",
                "diamond_sword", "netherite_sword", "flint_and_steel", "water_bucket", "bread", "compass", "tnt", "stone", "dirt", "oak_log", "spruce_log",
                "birch_log", "obsidian"}) {
            ITEM.register(ResourceKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(id)), new Item());
        }
    }

    private BuiltInRegistries() {}
}
