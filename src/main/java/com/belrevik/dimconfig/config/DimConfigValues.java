/*
 * Mirrors every DimConfigSpec entry in a plain static field, so event handlers read cached values
 * instead of querying the spec. refresh copies all entries in one pass and the getters return
 * those cached values. Nothing changes until refresh is called again, so it has to run whenever
 * the config is loaded or reloaded. Before the first refresh, booleans read false, ints read 0,
 * and modes and lists are null.
 */
package com.belrevik.dimconfig.config;

import java.util.List;

/**
 * Cached runtime references to config values.
 */
public final class DimConfigValues {

    // Tempad
    private static boolean tempadEnabled;
    /**
     * Stays null until refresh runs. TempadCompat switches on it only after isTempadEnabled
     * returns true, which also requires a prior refresh.
     */
    private static DimConfigSpec.ListMode tempadListMode;
    private static List<String> tempadDimensions;

    // Item use
    private static List<String> blockedItemUse;

    // Block place
    private static List<String> blockedBlockPlace;

    // Portal travel
    private static boolean portalTravelEnabled;
    private static boolean portalTravelBypassOps;
    private static List<String> blockedPortalTravel;

    // CMPC targeting
    private static boolean cmpcEnabled;
    private static DimConfigSpec.ListMode cmpcPlayerMode;
    private static List<String> cmpcPlayerDims;
    private static DimConfigSpec.ListMode cmpcDepotMode;
    private static List<String> cmpcDepotDims;

    // Equipment
    private static boolean equipBlockEnabled;
    private static boolean equipBlockBypassOps;
    private static List<String> blockedEquipment;

    // /backToSpawn command
    private static boolean homeCmdEnabled;
    private static boolean homeCmdBypassOps;
    private static DimConfigSpec.ListMode homeCmdListMode;
    private static List<String> homeCmdDimensions;
    /**
     * These fields hold values within the ranges declared in DimConfigSpec, 0–3600 and 0–30, where
     * 0 means no cooldown or an instant teleport.
     */
    private static int homeCmdCooldownSeconds;
    private static int homeCmdCountdownSeconds;

    private DimConfigValues() {}

    /**
     * The list entries are declared as List<? extends String>. The unchecked casts rely on the
     * element validators admitting only String elements. refresh stores whatever list each get()
     * returns, without copying it.
     */
    @SuppressWarnings("unchecked")
    public static void refresh() {
        // Every field is overwritten in one pass, so values from different sections always come
        // from the same load.
        tempadEnabled = DimConfigSpec.TEMPAD_ENABLED.get();
        tempadListMode = DimConfigSpec.TEMPAD_LIST_MODE.get();
        tempadDimensions = (List<String>) DimConfigSpec.TEMPAD_DIMENSIONS.get();
        blockedItemUse = (List<String>) DimConfigSpec.BLOCKED_ITEM_USE.get();
        blockedBlockPlace = (List<String>) DimConfigSpec.BLOCKED_BLOCK_PLACE.get();
        portalTravelEnabled = DimConfigSpec.PORTAL_TRAVEL_ENABLED.get();
        portalTravelBypassOps = DimConfigSpec.PORTAL_TRAVEL_BYPASS_OPS.get();
        blockedPortalTravel = (List<String>) DimConfigSpec.BLOCKED_PORTAL_TRAVEL.get();
        cmpcEnabled = DimConfigSpec.CMPC_ENABLED.get();
        cmpcPlayerMode = DimConfigSpec.CMPC_PLAYER_MODE.get();
        cmpcPlayerDims = (List<String>) DimConfigSpec.CMPC_PLAYER_DIMS.get();
        cmpcDepotMode = DimConfigSpec.CMPC_DEPOT_MODE.get();
        cmpcDepotDims = (List<String>) DimConfigSpec.CMPC_DEPOT_DIMS.get();
        equipBlockEnabled = DimConfigSpec.EQUIP_BLOCK_ENABLED.get();
        equipBlockBypassOps = DimConfigSpec.EQUIP_BLOCK_BYPASS_OPS.get();
        blockedEquipment = (List<String>) DimConfigSpec.BLOCKED_EQUIPMENT.get();
        homeCmdEnabled = DimConfigSpec.HOME_CMD_ENABLED.get();
        homeCmdBypassOps = DimConfigSpec.HOME_CMD_BYPASS_OPS.get();
        homeCmdListMode = DimConfigSpec.HOME_CMD_LIST_MODE.get();
        homeCmdDimensions = (List<String>) DimConfigSpec.HOME_CMD_DIMENSIONS.get();
        homeCmdCooldownSeconds = DimConfigSpec.HOME_CMD_COOLDOWN_SECONDS.get();
        homeCmdCountdownSeconds = DimConfigSpec.HOME_CMD_COUNTDOWN_SECONDS.get();
    }

    public static boolean isTempadEnabled() { return tempadEnabled; }
    public static DimConfigSpec.ListMode getTempadListMode() { return tempadListMode; }
    public static List<String> getTempadDimensions() { return tempadDimensions; }

    public static List<String> getBlockedItemUse() { return blockedItemUse; }
    public static List<String> getBlockedBlockPlace() { return blockedBlockPlace; }

    public static boolean isPortalTravelEnabled() { return portalTravelEnabled; }
    public static boolean isPortalTravelBypassOps() { return portalTravelBypassOps; }
    public static List<String> getBlockedPortalTravel() { return blockedPortalTravel; }

    /**
     * CmpcDimCheck.isBlocked does not read this flag, so callers have to check it before asking
     * for a verdict.
     */
    public static boolean isCmpcEnabled() { return cmpcEnabled; }
    public static DimConfigSpec.ListMode getCmpcPlayerMode() { return cmpcPlayerMode; }
    public static List<String> getCmpcPlayerDims() { return cmpcPlayerDims; }
    public static DimConfigSpec.ListMode getCmpcDepotMode() { return cmpcDepotMode; }
    public static List<String> getCmpcDepotDims() { return cmpcDepotDims; }

    public static boolean isEquipBlockEnabled() { return equipBlockEnabled; }
    public static boolean isEquipBlockBypassOps() { return equipBlockBypassOps; }
    public static List<String> getBlockedEquipment() { return blockedEquipment; }

    /**
     * When this is false, the command stays registered but should answer with an error, as the
     * spec's comment explains.
     */
    public static boolean isHomeCmdEnabled() { return homeCmdEnabled; }
    public static boolean isHomeCmdBypassOps() { return homeCmdBypassOps; }
    public static DimConfigSpec.ListMode getHomeCmdListMode() { return homeCmdListMode; }
    public static List<String> getHomeCmdDimensions() { return homeCmdDimensions; }
    public static int getHomeCmdCooldownSeconds() { return homeCmdCooldownSeconds; }
    public static int getHomeCmdCountdownSeconds() { return homeCmdCountdownSeconds; }
}
