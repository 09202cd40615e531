/*
 * Declares the server config schema as one TOML section per feature, holding enable and
 * operator-bypass flags, ALLOW/BLOCK modes, validated string lists and bounded integers. The
 * static initializer defines every entry on a single builder and only then builds SPEC, so each
 * public field is assigned once, at class load. DimConfigValues.refresh copies the current values
 * of these entries into plain statics. Each section is opened with push and closed with pop, which
 * keeps repeated keys such as enabled, listMode and dimensions apart.
 */
package com.belrevik.dimconfig.config;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class DimConfigSpec {

    /**
     * Shared reading of a dimension list: ALLOW treats the list as the only permitted dimensions
     * and BLOCK as the forbidden ones. It is stored in the TOML under the constant's name.
     */
    public enum ListMode { ALLOW, BLOCK }

    /**
     * Assigned at the end of the static block, after every entry below has been defined on the
     * builder.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Pair lists in "dimension|item" or "dimension|block" form. The spec only checks for the
     * separator; splitting, wildcards and tags are handled wherever the list is read.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_ITEM_USE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_BLOCK_PLACE;

    public static final ModConfigSpec.BooleanValue PORTAL_TRAVEL_ENABLED;
    public static final ModConfigSpec.BooleanValue PORTAL_TRAVEL_BYPASS_OPS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_PORTAL_TRAVEL;

    // Equipment
    public static final ModConfigSpec.BooleanValue EQUIP_BLOCK_ENABLED;
    public static final ModConfigSpec.BooleanValue EQUIP_BLOCK_BYPASS_OPS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_EQUIPMENT;

    // CMPackageCouriers
    public static final ModConfigSpec.BooleanValue CMPC_ENABLED;
    public static final ModConfigSpec.EnumValue<ListMode> CMPC_PLAYER_MODE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CMPC_PLAYER_DIMS;
    public static final ModConfigSpec.EnumValue<ListMode> CMPC_DEPOT_MODE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CMPC_DEPOT_DIMS;

    // Tempad
    public static final ModConfigSpec.BooleanValue TEMPAD_ENABLED;
    public static final ModConfigSpec.EnumValue<ListMode> TEMPAD_LIST_MODE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> TEMPAD_DIMENSIONS;

    // /backToSpawn command
    public static final ModConfigSpec.BooleanValue HOME_CMD_ENABLED;
    public static final ModConfigSpec.BooleanValue HOME_CMD_BYPASS_OPS;
    public static final ModConfigSpec.EnumValue<ListMode> HOME_CMD_LIST_MODE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> HOME_CMD_DIMENSIONS;
    public static final ModConfigSpec.IntValue HOME_CMD_COOLDOWN_SECONDS;
    public static final ModConfigSpec.IntValue HOME_CMD_COUNTDOWN_SECONDS;

    static {
        // Each push must be matched by a pop before the next section starts; otherwise later keys
        // would nest under the wrong table.
        var builder = new ModConfigSpec.Builder();

        // Item use restrictions
        builder.push("item_restrictions");
        // The supplier gives the value for a newly added list entry, and the predicate checks each
        // element. Any String containing "|" passes, for example
        // "minecraft:the_nether|minecraft:ender_pearl", while non-String elements fail.
        BLOCKED_ITEM_USE = builder
                .comment(
                    "Format: \"dimension_id|item_id\". Supports \"*\" wildcard and \"#tag\".",
                    "Example: \"minecraft:the_nether|minecraft:ender_pearl\"",
                    "         \"*|#minecraft:swords\" (all swords in any dimension)",
                    "         \"minecraft:the_nether|*\" (all items in nether)")
                .defineListAllowEmpty("blockedItemUse", List.of(), () -> "",
                    o -> o instanceof String s && s.contains("|"));
        builder.pop();

        // Block place restrictions
        builder.push("block_restrictions");
        BLOCKED_BLOCK_PLACE = builder
                .comment(
                    "Format: \"dimension_id|block_id\". Supports \"*\" wildcard and \"#tag\".",
                    "Example: \"minecraft:the_nether|minecraft:tnt\"",
                    "         \"*|#minecraft:logs\" (all logs in any dimension)")
                .defineListAllowEmpty("blockedBlockPlace", List.of(), () -> "",
                    o -> o instanceof String s && s.contains("|"));
        builder.pop();

        // Portal travel restrictions
        builder.push("portal_restrictions");
        PORTAL_TRAVEL_ENABLED = builder
                .comment("Enable portal travel restrictions.")
                .define("enabled", false);
        PORTAL_TRAVEL_BYPASS_OPS = builder
                .comment("When true, operators (permission level 2+) ignore portal travel restrictions.")
                .define("bypassOps", true);
        // Either side of the pipe may be "*"; the two sides are matched against the source and
        // target dimensions wherever the list is consumed.
        BLOCKED_PORTAL_TRAVEL = builder
                .comment(
                    "Format: \"source_dim|target_dim\". Use \"*\" as wildcard for either side.",
                    "Example: \"minecraft:overworld|minecraft:the_nether\"  (block nether portals from overworld)",
                    "         \"*|minecraft:the_end\"                       (block going to the end from anywhere)",
                    "         \"minecraft:the_nether|*\"                    (block leaving the nether via any portal)")
                .defineListAllowEmpty("blockedPortalTravel", List.of(), () -> "",
                    o -> o instanceof String s && s.contains("|"));
        builder.pop();

        // Equipment forced-unequip restrictions
        builder.push("equipment_restrictions");
        EQUIP_BLOCK_ENABLED = builder
                .comment("Enable equipment (armor slot) restrictions per dimension.")
                .define("enabled", false);
        EQUIP_BLOCK_BYPASS_OPS = builder
                .comment("When true, operators (permission level 2+) ignore equipment restrictions.")
                .define("bypassOps", true);
        // Same pair format and validator as the item and block lists, but the entries name worn
        // items rather than used or placed ones.
        BLOCKED_EQUIPMENT = builder
                .comment(
                    "Items to forcibly unequip in specific dimensions.",
                    "Format: \"dimension_id|item_id\". Supports \"*\" wildcard and \"#tag\".",
                    "Example: \"minecraft:the_nether|#create_sa:jetpack\"",
                    "         \"*|minecraft:elytra\" (elytra banned in any dimension)")
                .defineListAllowEmpty("blockedEquipment", List.of(), () -> "",
                    o -> o instanceof String s && s.contains("|"));
        builder.pop();

        // CMPackageCouriers targeting restrictions
        builder.push("cmpackagecouriers");
        CMPC_ENABLED = builder
                .comment("Enable cardboard plane dimension targeting restrictions.")
                .define("enabled", false);
        // Player and depot targets each have their own mode and list, and CmpcDimCheck.isBlocked
        // picks the pair from its isPlayer flag. The default BLOCK with an empty list intercepts
        // nothing.
        CMPC_PLAYER_MODE = builder
                .comment(
                    "ALLOW = planes may only target players in listed dimensions.",
                    "BLOCK = planes cannot target players in listed dimensions.")
                .defineEnum("playerTargetingMode", ListMode.BLOCK);
        // Each entry must be "*" or a string ResourceLocation.tryParse accepts. tryParse yields
        // null for a malformed ID, so such an entry fails validation.
        CMPC_PLAYER_DIMS = builder
                .comment(
                    "Dimension IDs restricting player targeting. Use \"*\" to match any dimension.",
                    "Example: [\"minecraft:the_nether\", \"minecraft:the_end\"]")
                .defineListAllowEmpty("playerTargetingDimensions", List.of(), () -> "minecraft:overworld",
                    o -> o instanceof String s && (s.equals("*") || ResourceLocation.tryParse(s) != null));
        CMPC_DEPOT_MODE = builder
                .comment(
                    "ALLOW = planes may only target depots in listed dimensions.",
                    "BLOCK = planes cannot target depots in listed dimensions.")
                .defineEnum("depotTargetingMode", ListMode.BLOCK);
        CMPC_DEPOT_DIMS = builder
                .comment(
                    "Dimension IDs restricting depot targeting. Same format as playerTargetingDimensions.")
                .defineListAllowEmpty("depotTargetingDimensions", List.of(), () -> "minecraft:overworld",
                    o -> o instanceof String s && (s.equals("*") || ResourceLocation.tryParse(s) != null));
        builder.pop();

        // Tempad
        builder.push("tempad");
        // Tempad has no bypassOps key, because TempadCompat exempts permission-level-2 openers
        // unconditionally.
        TEMPAD_ENABLED = builder.comment("Enable Tempad restrictions")
                .define("enabled", false);
        TEMPAD_LIST_MODE = builder
                .comment("ALLOW = only listed dimensions are permitted.",
                    "BLOCK = listed dimensions are forbidden; all others are allowed.")
                .defineEnum("listMode", ListMode.BLOCK);
        // Unlike the CMPC and home-command lists, "*" fails this validator, and TempadCompat
        // compares entries by exact string. The default holds the overworld, so once enabled in
        // BLOCK mode, any timedoor opening from or into the overworld fails for non-operators.
        TEMPAD_DIMENSIONS = builder
                .comment("List of dimension IDs interpreted according to listMode.",
                    "Example: [\"minecraft:overworld\", \"minecraft:the_end\"]")
                .defineListAllowEmpty("dimensions", List.of("minecraft:overworld"), () -> "minecraft:overworld",
                    o -> o instanceof String s && ResourceLocation.tryParse(s) != null);
        builder.pop();

        // /backToSpawn command restrictions
        builder.push("home_command");
        HOME_CMD_ENABLED = builder
                .comment(
                    "When false, /backToSpawn is still registered but immediately returns an error.",
                    "This is a NeoForge limitation: server configs load after commands are registered.")
                .define("enabled", false);
        HOME_CMD_BYPASS_OPS = builder
                .comment("When true, operators (permission level 2+) ignore dimension restrictions.")
                .define("bypassOps", true);
        // Defaults to ALLOW with ["*"] below, so enabling the command alone restricts no
        // dimension.
        HOME_CMD_LIST_MODE = builder
                .comment(
                    "ALLOW = /backToSpawn only works in listed dimensions.",
                    "BLOCK = /backToSpawn does not work in listed dimensions.")
                .defineEnum("listMode", ListMode.ALLOW);
        HOME_CMD_DIMENSIONS = builder
                .comment(
                    "Dimension IDs interpreted according to listMode. Use \"*\" to match any dimension.",
                    "Example (ALLOW + \"*\"): command works everywhere (no restriction).",
                    "Example (BLOCK + [\"minecraft:the_end\"]): command blocked only in the End.")
                .defineListAllowEmpty("dimensions", List.of("*"), () -> "minecraft:overworld",
                    o -> o instanceof String s && (s.equals("*") || ResourceLocation.tryParse(s) != null));
        // Bounded to 0 through 3600 seconds, at most one hour between uses.
        HOME_CMD_COOLDOWN_SECONDS = builder
                .comment("Seconds a player must wait between uses of /backToSpawn. 0 = no cooldown.")
                .defineInRange("cooldownSeconds", 0, 0, 3600);
        // Bounded to 0 through 30 seconds of countdown.
        HOME_CMD_COUNTDOWN_SECONDS = builder
                .comment("Countdown in seconds shown before teleporting. 0 = instant.")
                .defineInRange("countdownSeconds", 0, 0, 30);
        builder.pop();

        // Must run last: build() turns everything defined above into the spec, and an entry
        // defined afterwards would not be part of it.
        SPEC = builder.build();
    }

    /**
     * Holder of static fields only, so it is never instantiated.
     */
    private DimConfigSpec() {}
}
