/*
 * Implements /backToSpawn, which moves a player to their respawn point, or to world spawn when
 * that point is unset or its level is not loaded. execute applies the config checks in order
 * (feature enabled, dimension list unless bypassed by an operator, already pending, cooldown),
 * then either teleports at once or stores a countdown in PENDING_TICKS. onServerTick counts each
 * pending entry down once per tick and teleports when it reaches zero. Both teleport paths stamp
 * LAST_USE only while a cooldown is configured, and both maps are cleared when the server stops.
 */
package com.belrevik.dimconfig.command;

import com.belrevik.dimconfig.config.DimConfigSpec;
import com.belrevik.dimconfig.config.DimConfigValues;
import com.belrevik.dimconfig.restriction.MatcherUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class HomeCommand {

    // player UUID -> remaining countdown ticks
    private static final Map<UUID, Integer> PENDING_TICKS = new HashMap<>();
    // player UUID -> last successful use timestamp (ms)
    private static final Map<UUID, Long> LAST_USE = new HashMap<>();

    private HomeCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("backToSpawn")
                        .executes(HomeCommand::execute)
        );
    }

    /**
     * Throws for sources that are not players, such as the console, so only players reach the
     * checks below.
     */
    private static int execute(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();

        // 1. Feature enabled?
        if (!DimConfigValues.isHomeCmdEnabled()) {
            player.sendSystemMessage(Component.translatable("dimconfig.home.disabled"));
            return 0;
        }

        // 2. Dimension restriction
        boolean isOp = player.hasPermissions(2);
        // Skipping the dimension check needs both operator level 2 and the bypass option.
        boolean bypassDim = isOp && DimConfigValues.isHomeCmdBypassOps();

        if (!bypassDim) {
            ResourceKey<Level> currentDim = player.level().dimension();
            boolean dimInList = DimConfigValues.getHomeCmdDimensions()
                    .stream()
                    .anyMatch(entry -> MatcherUtil.matchesDim(entry, currentDim));

            boolean listModeAllow = DimConfigValues.getHomeCmdListMode() == DimConfigSpec.ListMode.ALLOW;
            // Allowed when list mode and membership agree. In ALLOW mode, a listed dimension
            // passes and an unlisted one is blocked, so an empty list blocks everywhere. In the
            // other mode, a listed dimension is blocked and an unlisted one passes.
            boolean allowed = (listModeAllow == dimInList);

            if (!allowed) {
                player.sendSystemMessage(Component.translatable("dimconfig.home.blocked_dimension"));
                return 0;
            }
        }

        // 3. Already pending?
        UUID uuid = player.getUUID();
        // A running countdown is never restarted or doubled. The message goes to the action bar.
        if (PENDING_TICKS.containsKey(uuid)) {
            player.displayClientMessage(Component.translatable("dimconfig.home.already_pending"), true);
            return 0;
        }

        // 4. Cooldown
        int cooldown = DimConfigValues.getHomeCmdCooldownSeconds();
        if (cooldown > 0 && LAST_USE.containsKey(uuid)) {
            // Elapsed time is truncated to whole seconds. With a 30 s cooldown and a last use 12.7
            // s ago, elapsed is 12 and remaining is 18.
            long elapsed = (System.currentTimeMillis() - LAST_USE.get(uuid)) / 1000L;
            long remaining = cooldown - elapsed;
            if (remaining > 0) {
                player.sendSystemMessage(
                        Component.translatable("dimconfig.home.cooldown", remaining)
                                .withStyle(ChatFormatting.RED)
                );
                return 0;
            }
        }

        // 5. Countdown or instant teleport
        int countdown = DimConfigValues.getHomeCmdCountdownSeconds();
        if (countdown > 0) {
            // Converts seconds to server ticks at 20 per second, so a 5 s countdown stores 100.
            PENDING_TICKS.put(uuid, countdown * 20);
            player.displayClientMessage(Component.translatable("dimconfig.home.countdown", countdown), true);
        } else {
            performTeleport(player);
            if (cooldown > 0) {
                LAST_USE.put(uuid, System.currentTimeMillis());
            }
        }
        return 1;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING_TICKS.isEmpty()) return;
        Iterator<Map.Entry<UUID, Integer>> iter = PENDING_TICKS.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<UUID, Integer> entry = iter.next();
            UUID uuid = entry.getKey();
            // Removing entries through the iterator lets them leave the map mid-loop without a
            // ConcurrentModificationException. A player who went offline loses the countdown, with
            // no teleport and no cooldown stamp.
            int remaining = entry.getValue() - 1;

            ServerPlayer player = event.getServer().getPlayerList().getPlayer(uuid);
            if (player == null) {
                iter.remove();
                continue;
            }

            if (remaining <= 0) {
                iter.remove();
                performTeleport(player);
                // The cooldown is read again on completion, so a config change made during the
                // countdown decides whether LAST_USE is stamped.
                if (DimConfigValues.getHomeCmdCooldownSeconds() > 0) {
                    LAST_USE.put(uuid, System.currentTimeMillis());
                }
            } else {
                entry.setValue(remaining);
                // Rounds ticks up to whole seconds: 99 or 81 ticks show 5, while 80 shows 4.
                int secondsLeft = (remaining + 19) / 20;
                player.displayClientMessage(Component.translatable("dimconfig.home.countdown", secondsLeft), true);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clearing both maps keeps pending countdowns and cooldowns from carrying into the next
        // server started in the same process.
        PENDING_TICKS.clear();
        LAST_USE.clear();
    }

    /**
     * Adding 0.5 to x and z centres the player on the block, while y is used as stored. The bed
     * teleport faces the respawn angle with pitch 0. The world spawn fallback keeps the player's
     * current rotation.
     */
    private static void performTeleport(ServerPlayer player) {
        BlockPos respawnPos = player.getRespawnPosition();
        ResourceKey<Level> respawnDim = player.getRespawnDimension();

        if (respawnPos != null) {
            ServerLevel respawnLevel = player.server.getLevel(respawnDim);
            if (respawnLevel != null) {
                player.teleportTo(respawnLevel,
                        respawnPos.getX() + 0.5,
                        respawnPos.getY(),
                        respawnPos.getZ() + 0.5,
                        Set.of(), player.getRespawnAngle(), 0f);
                player.sendSystemMessage(Component.translatable("dimconfig.home.teleported_bed"));
                return;
            }
        }
        // Fall back to world spawn
        ServerLevel overworld = player.server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                Set.of(), player.getYRot(), player.getXRot());
        player.sendSystemMessage(Component.translatable("dimconfig.home.teleported_worldspawn"));
    }
}
