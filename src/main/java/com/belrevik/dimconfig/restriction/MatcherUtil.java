package com.belrevik.dimconfig.restriction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared matching logic for restriction entries.
 *
 * <p>Entry format for item/block: {@code "<dimId|*>|<targetId|#tagId|*>"}
 * Entry format for dimension-pair: {@code "<sourceDimId|*>|<targetDimId|*>"}
 */
public final class MatcherUtil {

    private MatcherUtil() {}

    // ── Item ──────────────────────────────────────────────────────────────────

    /**
     * Returns {@code true} if {@code entry} matches the given {@link ItemStack}
     * in dimension {@code dim}. Empty stacks never match.
     */
    public static boolean matchesItem(String entry, ResourceKey<Level> dim, ItemStack stack) {
        // Only the first '|' splits the entry. For "minecraft:the_nether|#minecraft:swords",
        // dimPart is "minecraft:the_nether" and targetPart is "#minecraft:swords". An entry with
        // no '|' never matches.
        int sep = entry.indexOf('|');
        if (sep < 0) return false;
        String dimPart = entry.substring(0, sep);
        String targetPart = entry.substring(sep + 1);

        if (!matchesDim(dimPart, dim)) return false;
        if (stack.isEmpty()) return false;

        if (targetPart.equals("*")) return true;
        if (targetPart.startsWith("#")) {
            // tryParse yields null for a malformed id, so a bad tag entry matches nothing instead
            // of throwing.
            ResourceLocation tagLoc = ResourceLocation.tryParse(targetPart.substring(1));
            return tagLoc != null && stack.is(TagKey.create(Registries.ITEM, tagLoc));
        }
        ResourceLocation itemKey = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The full "namespace:path" form is compared, so "diamond_helmet" without "minecraft:"
        // never matches.
        return itemKey != null && itemKey.toString().equals(targetPart);
    }

    // ── Block ─────────────────────────────────────────────────────────────────

    /**
     * Returns {@code true} if {@code entry} matches the given {@link BlockState}
     * in dimension {@code dim}.
     */
    public static boolean matchesBlock(String entry, ResourceKey<Level> dim, BlockState state) {
        int sep = entry.indexOf('|');
        if (sep < 0) return false;
        String dimPart = entry.substring(0, sep);
        String targetPart = entry.substring(sep + 1);

        // Unlike matchesItem, there is no emptiness check, so "*" also matches an air state.
        if (!matchesDim(dimPart, dim)) return false;

        if (targetPart.equals("*")) return true;
        if (targetPart.startsWith("#")) {
            ResourceLocation tagLoc = ResourceLocation.tryParse(targetPart.substring(1));
            return tagLoc != null && state.is(TagKey.create(Registries.BLOCK, tagLoc));
        }
        ResourceLocation blockKey = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return blockKey != null && blockKey.toString().equals(targetPart);
    }

    // ── Dimension pair ────────────────────────────────────────────────────────

    /**
     * Returns {@code true} if travel from {@code sourceDim} to {@code targetDim}
     * matches the dimension-pair {@code entry}.
     */
    public static boolean matchesDimPair(String entry, ResourceKey<Level> sourceDim,
                                         ResourceKey<Level> targetDim) {
        int sep = entry.indexOf('|');
        if (sep < 0) return false;
        String sourcePart = entry.substring(0, sep);
        String targetPart = entry.substring(sep + 1);
        // Both halves must match. "*|minecraft:the_end" blocks travel into the End from any
        // dimension.
        return matchesDim(sourcePart, sourceDim) && matchesDim(targetPart, targetDim);
    }

    // ── Dimension ──────────────────────────────────────────────────────────────

    /**
     * {@code true} if {@code dimPart} is {@code "*"} or matches the dimension's registry id.
     */
    public static boolean matchesDim(String dimPart, ResourceKey<Level> dim) {
        if (dimPart.equals("*")) return true;
        // This is an exact string compare: ids without a namespace, or with extra whitespace,
        // never match.
        return dim.location().toString().equals(dimPart);
    }
}
