package com.belrevik.dimconfig.firewall;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * Immutable compiled firewall registry.
 *
 * <h3>Design</h3>
 * <ul>
 *   <li>Rules with at least one exact dimension ID (no asterisk) are keyed in
 *       {@link #exactRules} under each of their exact dimension IDs.</li>
 *   <li>Rules with a wildcard pattern or no exact dimension ID are kept in
 *       {@link #wildcardRules} and evaluated linearly.</li>
 * </ul>
 *
 * <h3>Firewall algorithm</h3>
 * <ol>
 *   <li>Fetch the rule list for the exact dimension; if there is none, use
 *       {@link #wildcardRules} instead.</li>
 *   <li>Each candidate rule is matched against the dimension.</li>
 *   <li>For each matching rule, evaluate the source list against the entity:
 *       <br>• ALLOWLIST: if the entity does NOT match any source → block.
 *       <br>• DENYLIST: if the entity DOES match any source → block.
 *   </li>
 *   <li>First blocking rule wins; return {@code true} (blocked).</li>
 * </ol>
 *
 * <h3>Thread safety</h3>
 * <p>The current registry is stored in a {@code volatile} field and replaced
 * as a whole on every rebuild. The registry object itself is immutable after construction.
 */
public final class FirewallRegistry {

    private static final Logger LOGGER = LogUtils.getLogger();

    // ── Singleton holder ──────────────────────────────────────────────────────

    /** Volatile so reads from any thread see the latest built registry. */
    private static volatile FirewallRegistry INSTANCE = new FirewallRegistry(List.of());

    /**
     * Deduplication set for feature-suppression warnings.
     * Stores pre-formatted {@code "dimId::rl"} strings.
     * Cleared on every {@link #rebuild}.
     */
    private static final Set<String> LOGGED_FEATURE_SUPPRESSIONS = ConcurrentHashMap.newKeySet();

    // ── Instance fields (immutable after construction) ────────────────────────

    /** All compiled rules with exact-dimension entries, keyed by dimension string. */
    private final Map<String, List<CompiledRule>> exactRules;

    /** Rules with a wildcard or no exact dimension entry — evaluated when a dimension has no exact bucket. */
    private final List<CompiledRule> wildcardRules;

    /** Unmodifiable copy of the source rules. */
    private final List<FirewallRule> rules;

    /** {@code true} if any rule was loaded at all (exact or wildcard-dim). */
    private final boolean anyRules;

    // ── Seed-lock acceleration maps ───────────────────────────────────────────

    /** Exact-dimension seed locks: dimId → locked seed. */
    private final Map<String, Long> exactSeedLocks;

    /** Wildcard seed locks. First match wins. */
    private final List<CompiledSeedLock> wildcardSeedLocks;

    /** Exact-dimension noise_settings locks: dimId → registry key. */
    private final Map<String, ResourceLocation> exactNoiseSettingsLocks;

    /** Wildcard noise_settings locks. First match wins. */
    private final List<CompiledNoiseSettingsLock> wildcardNoiseSettingsLocks;

    // ── Construction ──────────────────────────────────────────────────────────

    private FirewallRegistry(List<FirewallRule> ruleList) {
        // Keeps the input order for getRules(). List.copyOf rejects null elements, so a null rule
        // fails the whole build.
        this.rules = List.copyOf(ruleList);

        Map<String, List<CompiledRule>> exact = new HashMap<>();
        List<CompiledRule> wildcards = new ArrayList<>();
        Map<String, Long> seedExact = new HashMap<>();
        List<CompiledSeedLock> seedWildcards = new ArrayList<>();
        Map<String, ResourceLocation> noiseExact = new HashMap<>();
        List<CompiledNoiseSettingsLock> noiseWildcards = new ArrayList<>();

        // A rule goes into the bucket of each exact ID it lists, and into the wildcard list if it
        // lists a wildcard pattern or no exact ID at all. A rule with an empty dimensions list
        // lands in the wildcard list but has no patterns, so it never matches.
        for (FirewallRule rule : ruleList) {
            CompiledRule compiled = new CompiledRule(rule);
            boolean hasWildcard = rule.dimensions().stream().anyMatch(d -> d.contains("*"));

            boolean hasExact = false;
            for (String dim : rule.dimensions()) {
                if (!dim.contains("*")) {
                    // The same compiled rule is shared across buckets. Listing an ID twice adds it
                    // twice, which changes no result.
                    exact.computeIfAbsent(dim, k -> new ArrayList<>()).add(compiled);
                    hasExact = true;
                }
            }
            if (!hasExact || hasWildcard) {
                wildcards.add(compiled);
            }

            // Build seed-lock maps only for Lock rules
            if (rule.seedAction() instanceof SeedAction.Lock lock) {
                boolean hasSeedExact = false;
                for (String dim : rule.dimensions()) {
                    if (!dim.contains("*")) {
                        // A later rule overwrites an earlier one for the same exact ID, so the
                        // last loaded exact lock wins. Wildcard locks keep first-match order
                        // instead.
                        seedExact.put(dim, lock.seed());
                        hasSeedExact = true;
                    }
                }
                if (!hasSeedExact || hasWildcard) {
                    seedWildcards.add(new CompiledSeedLock(compiled, lock.seed()));
                }
                // Noise-settings locks come only from Lock actions with noiseSettings set. They
                // follow the same exact/wildcard split and overwrite order as seeds.
                if (lock.noiseSettings() != null) {
                    // An unparsable id throws here and aborts the whole build. rebuild assigns
                    // INSTANCE only after construction returns, so the previous registry stays in
                    // force.
                    var noiseSettingsId = ResourceLocation.parse(lock.noiseSettings());
                    boolean hasNoiseExact = false;
                    for (String dim : rule.dimensions()) {
                        if (!dim.contains("*")) {
                            noiseExact.put(dim, noiseSettingsId);
                            hasNoiseExact = true;
                        }
                    }
                    if (!hasNoiseExact || hasWildcard) {
                        noiseWildcards.add(new CompiledNoiseSettingsLock(compiled, noiseSettingsId));
                    }
                }
            }
        }

        // Each bucket is frozen before the map is copied, so no bucket can be mutated after
        // publication.
        Map<String, List<CompiledRule>> frozenExact = new HashMap<>();
        exact.forEach((k, v) -> frozenExact.put(k, List.copyOf(v)));
        this.exactRules = Map.copyOf(frozenExact);
        this.wildcardRules = List.copyOf(wildcards);
        // Equivalent to the rule list being non-empty, since every rule lands in an exact bucket
        // or in the wildcard list.
        this.anyRules = !frozenExact.isEmpty() || !wildcards.isEmpty();
        this.exactSeedLocks = Map.copyOf(seedExact);
        this.wildcardSeedLocks = List.copyOf(seedWildcards);
        this.exactNoiseSettingsLocks = Map.copyOf(noiseExact);
        this.wildcardNoiseSettingsLocks = List.copyOf(noiseWildcards);
    }

    // ── Reload & lifecycle ────────────────────────────────────────────────────

    /**
     * Rebuilds the registry from a freshly loaded rule list.
     * <p>Called from {@link FirewallRuleLoader} once the rules are loaded.
     */
    public static void rebuild(List<FirewallRule> rules) {
        // Clear feature-suppression dedupe so warnings are logged again after a rebuild
        LOGGED_FEATURE_SUPPRESSIONS.clear();
        // Build fully before publishing. The volatile write makes readers see either the old
        // registry or the complete new one.
        FirewallRegistry next = new FirewallRegistry(rules);
        INSTANCE = next;
        // The guard avoids walking every bucket when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("[dimconfig firewall] Registry rebuilt: {} rules ({} exact-dim buckets, {} wildcard rules)",
                    rules.size(), next.exactRules.size(), next.wildcardRules.size());
            next.exactRules.forEach((dim, compiled) ->
                    compiled.forEach(cr ->
                            LOGGER.debug("[dimconfig firewall]  {} → {} ({})", dim, cr.rule().mode(), cr.rule().sources())));
        }
    }

    // ── Query API ─────────────────────────────────────────────────────────────

    /**
     * Checks whether the given entity is blocked in {@code dim}.
     *
     * @param dim       The dimension to check.
     * @param entityId  The entity's {@link ResourceLocation}.
     * @param namespace The entity's mod namespace.
     * @return {@code true} if a firewall rule blocks this entity in this dimension.
     */
    public static boolean isBlocked(ResourceKey<Level> dim,
                                     ResourceLocation entityId,
                                     String namespace) {
        // INSTANCE is read once, so the whole check runs against a single registry. Buckets are
        // keyed by the full id string, e.g. "minecraft:the_nether".
        return INSTANCE.check(dim.location().toString(), entityId, namespace);
    }

    /**
     * Returns {@code true} if any firewall rules were loaded at all, regardless of
     * which dimensions they target.
     */
    public static boolean hasAnyRules() {
        return INSTANCE.anyRules;
    }

    /**
     * Returns an unmodifiable snapshot of all currently loaded rules.
     */
    public static List<FirewallRule> getRules() {
        return INSTANCE.rules;
    }

    /**
     * Matches a firewall dimension pattern ({@code *} matches any sequence of
     * characters) against a concrete dimension string.
     */
    public static boolean dimensionPatternMatches(String pattern, String dimStr) {
        // The limit -1 keeps trailing empty pieces, so "mymod:*" splits to "mymod:" and "" and
        // becomes ^\Qmymod:\E.*\Q\E$. Without it the trailing wildcard would be dropped and only
        // "mymod:" itself would match.
        String[] parts = pattern.split("\\*", -1);
        StringBuilder sb = new StringBuilder("^");
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) sb.append(".*");
            sb.append(Pattern.quote(parts[i]));
        }
        sb.append('$');
        // Compiles a new regex on every call; CompiledRule.toPattern builds the same form once per
        // rule.
        return Pattern.compile(sb.toString()).matcher(dimStr).matches();
    }

    // ── Internal ──────────────────────────────────────────────────────────────

    /**
     * Marks a dimension+feature pair as "already warned" for the current registry build.
     * Returns {@code true} on the first call (warn), {@code false} on subsequent calls (suppress).
     * The set is cleared in {@link #rebuild}.
     */
    public static boolean markFeatureLogged(ResourceKey<Level> dim,
                                            ResourceLocation controlledRl) {
        // Set.add returns true for exactly one caller per key, also when called concurrently,
        // until the next rebuild clears the set.
        return LOGGED_FEATURE_SUPPRESSIONS.add(dim.location() + "::" + controlledRl);
    }

    /**
     * Returns the locked seed for {@code dim} from all {@code seed.lock} firewall rules,
     * or {@link OptionalLong#empty()} if no lock applies.
     */
    public static OptionalLong getLockedSeed(ResourceKey<Level> dim) {
        return INSTANCE.lookupSeed(dim.location().toString());
    }

    /**
     * Returns the locked noise_settings registry key for {@code dim} from firewall
     * {@code seed.lock} rules, or {@link Optional#empty()} if none applies.
     */
    public static Optional<ResourceLocation> getLockedNoiseSettings(
            ResourceKey<Level> dim) {
        return INSTANCE.lookupNoiseSettings(dim.location().toString());
    }

    /**
     * Validates that every noise_settings key referenced in {@code seed.lock} firewall
     * rules actually exists in the registry, logging an error for each missing key.
     */
    public static void validateNoiseSettings(RegistryAccess registryAccess) {
        // registryOrThrow throws if this RegistryAccess has no noise_settings registry.
        var registry = registryAccess.registryOrThrow(Registries.NOISE_SETTINGS);
        // Reads the currently published rules, so call this after the rebuild it should check.
        for (FirewallRule rule : INSTANCE.rules) {
            if (rule.seedAction() instanceof SeedAction.Lock lock
                    && lock.noiseSettings() != null) {
                var noiseId = ResourceLocation.parse(lock.noiseSettings());
                var noiseKey = ResourceKey.create(
                        Registries.NOISE_SETTINGS, noiseId);
                // This only logs. The compiled lock maps still hold the key, and
                // getLockedNoiseSettings still returns it.
                if (registry.getHolder(noiseKey).isEmpty()) {
                    // Provide helpful feedback about available keys on failure
                    String available = registry.holders()
                            .map(h -> h.key().location().toString())
                            .sorted()
                            .collect(Collectors.joining(", "));
                    LOGGER.error("[dimconfig firewall] Invalid noise_settings '{}' in rule for dimensions {}." +
                                    " This key does not exist in the registry and will be IGNORED." +
                                    " Available keys: [{}]",
                            lock.noiseSettings(), rule.dimensions(), available);
                }
            }
        }
    }

    private boolean check(String dimStr, ResourceLocation entityId, String namespace) {
        // Exact dimension hit
        List<CompiledRule> exact = exactRules.get(dimStr);
        // An exact bucket replaces the wildcard scan entirely. For a dimension that has a bucket,
        // the wildcard list is never consulted.
        if (exact != null) {
            return evaluate(exact, dimStr, entityId, namespace);
        }

        // Otherwise scan wildcard rules
        if (!wildcardRules.isEmpty()) {
            return evaluate(wildcardRules, dimStr, entityId, namespace);
        }

        return false;
    }

    /**
     * Evaluates a candidate list of {@link CompiledRule}s for the given
     * dimension and entity.  Returns {@code true} on the first blocking match.
     */
    private static boolean evaluate(List<CompiledRule> candidates,
                                     String dimStr,
                                     ResourceLocation entityId,
                                     String namespace) {
        // A matching rule that does not block grants nothing. Later rules are still checked, so
        // any single blocking rule decides.
        for (CompiledRule cr : candidates) {
            // This is needed for the wildcard list, whose rules may not match this dimension.
            // Rules in an exact bucket always match through their quoted exact pattern.
            if (!cr.matchesDim(dimStr)) continue;

            boolean sourceMatch = sourceMatches(cr.rule().sources(), entityId, namespace);

            if (cr.rule().mode() == FirewallRule.Mode.ALLOWLIST) {
                // Block if the entity does NOT match any allowlist source
                if (!sourceMatch) return true;
            } else if (cr.rule().mode() == FirewallRule.Mode.DENYLIST) {
                // DENYLIST: block if the entity DOES match any denylist source
                if (sourceMatch) return true;
            }
        }
        return false;
    }

    /**
     * Checks whether {@code entityId} / {@code namespace} satisfies ANY of the
     * given source descriptors.
     *
     * <p>For {@link FirewallSource.ResourceKeySource}, we compare against
     * {@code entityId.toString()} (e.g. {@code "mymod:hostile_mob"}).
     * For {@link FirewallSource.NamespaceSource}, we compare against
     * {@code namespace}.
     */
    private static boolean sourceMatches(List<FirewallSource> sources,
                                          ResourceLocation entityId,
                                          String namespace) {
        // Resource-key sources are compared with the full "namespace:path" string, so a key
        // without its namespace never matches.
        String idStr = entityId.toString();
        // Resource key sources are checked before namespace sources.
        for (FirewallSource s : sources) {
            if (s instanceof FirewallSource.ResourceKeySource rks && rks.resourceKey().equals(idStr)) {
                return true;
            }
        }
        // Either loop returning true gives the same result, so the order affects only the amount
        // of work.
        for (FirewallSource s : sources) {
            if (s instanceof FirewallSource.NamespaceSource ns && ns.namespace().equals(namespace)) {
                return true;
            }
        }
        // An empty source list never matches. An ALLOWLIST rule with no sources therefore blocks
        // every entity, and a DENYLIST rule with none blocks nothing.
        return false;
    }

    // ── Seed lock query ───────────────────────────────────────────────────────

    private OptionalLong lookupSeed(String dimStr) {
        // An exact lock takes precedence over any wildcard lock for the same dimension.
        Long exact = exactSeedLocks.get(dimStr);
        if (exact != null) return OptionalLong.of(exact);

        // Wildcard locks are tried in rule load order, and the first matching one wins.
        for (CompiledSeedLock wc : wildcardSeedLocks) {
            if (wc.compiled().matchesDim(dimStr)) {
                return OptionalLong.of(wc.seed());
            }
        }
        return OptionalLong.empty();
    }

    private Optional<ResourceLocation> lookupNoiseSettings(String dimStr) {
        // Same precedence as lookupSeed: the exact key first, then the first matching wildcard.
        ResourceLocation exact = exactNoiseSettingsLocks.get(dimStr);
        if (exact != null) return Optional.of(exact);

        for (CompiledNoiseSettingsLock wc : wildcardNoiseSettingsLocks) {
            if (wc.compiled().matchesDim(dimStr)) {
                return Optional.of(wc.noiseSettings());
            }
        }
        return Optional.empty();
    }

    /** Internal: holds a compiled rule and a pre-resolved seed value. */
    private record CompiledSeedLock(CompiledRule compiled, long seed) {}

    /** Internal: holds a compiled rule and a pre-resolved noise_settings registry key. */
    private record CompiledNoiseSettingsLock(
            CompiledRule compiled,
            ResourceLocation noiseSettings) {}

    // ── Inner types ───────────────────────────────────────────────────────────

    /**
     * A {@link FirewallRule} with its dimension patterns pre-compiled to regexes.
     */
    private static final class CompiledRule {

        private final FirewallRule rule;

        /** One compiled pattern per dimension entry, exact or wildcard. */
        private final List<Pattern> dimPatterns;

        CompiledRule(FirewallRule rule) {
            this.rule = rule;
            // Exact IDs get a pattern too, quoted so characters such as '.' are literal. This lets
            // matchesDim work for rules in either bucket.
            this.dimPatterns = rule.dimensions().stream()
                    .map(CompiledRule::toPattern)
                    .toList();
        }

        FirewallRule rule() { return rule; }

        /**
         * True if any entry of the rule matches; an empty dimension list never matches.
         */
        boolean matchesDim(String dimStr) {
            for (Pattern p : dimPatterns) {
                if (p.matcher(dimStr).matches()) return true;
            }
            return false;
        }

        /**
         * Converts a dimension pattern (which may use {@code *} as a wildcard
         * for any sequence of characters) into a compiled {@link java.util.regex.Pattern}.
         * <p>All regex-special characters except {@code *} are escaped via
         * {@link java.util.regex.Pattern#quote(String)} per literal segment.
         */
        private static Pattern toPattern(String dimPattern) {
            // Same construction as dimensionPatternMatches. The -1 keeps a trailing '*', so
            // "mymod:*" still ends in ".*".
            String[] parts = dimPattern.split("\\*", -1);
            StringBuilder sb = new StringBuilder("^");
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) sb.append(".*");
                sb.append(Pattern.quote(parts[i]));
            }
            sb.append('$');
            return Pattern.compile(sb.toString());
        }
    }
}
