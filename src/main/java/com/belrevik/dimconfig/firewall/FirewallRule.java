package com.belrevik.dimconfig.firewall;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Immutable representation of a single firewall rule.
 *
 * <p>A rule file holds either a single rule or several rules (using the
 * {@code {"rules": [...]}} envelope), producing one {@code FirewallRule}
 * instance per rule.
 *
 * <h3>Rule semantics</h3>
 * <ul>
 *   <li><strong>ALLOWLIST</strong>: entities that do NOT match any listed source
 *       are blocked in the listed dimensions.  Vanilla and
 *       other non-listed mods are therefore <em>blocked</em>.</li>
 *   <li><strong>DENYLIST</strong>: entities that match ANY listed source are
 *       blocked in the listed dimensions.  All other entities
 *       are unaffected.</li>
 * </ul>
 *
 * <h3>Dimension patterns</h3>
 * <p>Each entry in {@link #dimensions} is either an exact dimension
 * {@link net.minecraft.resources.ResourceLocation} string
 * (e.g. {@code "minecraft:the_nether"}) or a pattern in which {@code *}
 * matches any sequence of characters (e.g. {@code "mymod:*"}).
 *
 * @param mode             The firewall mode.
 * @param dimensions       List of dimension ResourceLocation strings; {@code *} wildcards allowed.
 * @param sources          List of source descriptors (namespaces or full ResourceLocation strings).
 * @param terrainRouting   Optional terrain routing action for the rule.
 *                         {@code null} if the rule has no terrain routing configured.
 * @param seedAction       Optional seed override or lock for the listed dimensions.
 */
public record FirewallRule(
        Mode mode,
        List<String> dimensions,
        List<FirewallSource> sources,
        @Nullable TerrainRoutingAction terrainRouting,
        @Nullable SeedAction seedAction
) {

    /** Evaluation mode for this rule. */
    public enum Mode {
        /**
         * Whitelist: entities NOT in the source list are blocked from the listed dimensions.
         */
        ALLOWLIST,

        /**
         * Blacklist: entities that ARE in the source list are blocked from the listed dimensions.
         */
        DENYLIST;

        /**
         * Parses a mode string (case-insensitive).
         *
         * @param s {@code "allowlist"} or {@code "denylist"}.
         * @throws IllegalArgumentException if the string is not recognized.
         */
        public static Mode parse(String s) {
            // Any letter case is accepted, e.g. "Allowlist", and a null string throws
            // NullPointerException. An unknown value throws IllegalArgumentException, which the
            // loader catches, dropping every rule in that file.
            return switch (s.toUpperCase(Locale.ROOT)) {
                case "ALLOWLIST" -> ALLOWLIST;
                case "DENYLIST"  -> DENYLIST;
                // There is no default mode; an unrecognized string always throws rather than
                // falling back.
                default -> throw new IllegalArgumentException("Unknown firewall mode: " + s);
            };
        }
    }
}
