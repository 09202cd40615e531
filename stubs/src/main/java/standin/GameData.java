// Part of the stand-in host: loads the worldgen registries, level stems and tags from the data of
// all packs (highest first), resolving references through the registries.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Either;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pools.FeaturePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.ListPoolElement;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

final class GameData {
    private final List<PackResources> packsLowestFirst;
    private final RegistryAccess access = new RegistryAccess();

    private GameData(List<PackResources> packsHighestFirst) {
        this.packsLowestFirst = new ArrayList<>(packsHighestFirst);
        Collections.reverse(packsLowestFirst);
    }

    static RegistryAccess load(List<PackResources> packsHighestFirst) {
        GameData data = new GameData(packsHighestFirst);
        data.loadAll();
        return data.access;
    }

    private void loadAll() {
        load(Registries.NOISE, (id, j) -> new NormalNoise.NoiseParameters(j));
        load(Registries.DENSITY_FUNCTION, (id, j) -> new DensityFunction(j));
        load(Registries.NOISE_SETTINGS, (id, j) -> new NoiseGeneratorSettings(j));
        load(Registries.BIOME, (id, j) -> biome(j));
        load(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST,
                (id, j) -> new MultiNoiseBiomeSourceParameterList(j, list(j.getAsJsonObject().get("biomes"), Registries.BIOME)));
        load(Registries.CONFIGURED_FEATURE, (id, j) -> new ConfiguredFeature<>(j));
        load(Registries.PLACED_FEATURE, (id, j) -> placedFeature(j));
        load(Registries.STRUCTURE, (id, j) -> new Structure(j, HolderSet.direct(list(j.getAsJsonObject().get("biomes"), Registries.BIOME))));
        load(Registries.STRUCTURE_SET, (id, j) -> structureSet(j));
        load(Registries.TEMPLATE_POOL, (id, j) -> templatePool(j));
        load(Registries.DIMENSION_TYPE, (id, j) -> new DimensionType(j));

        // Level stems: the world preset's three, then every data/<ns>/dimension/*.json
        Map<ResourceLocation, JsonElement> stems = new LinkedHashMap<>();
        // Only the normal world preset is read, whereas Minecraft takes the preset named by the
        // level type setting.
        JsonObject preset = read("worldgen/world_preset").get(ResourceLocation.withDefaultNamespace("normal")).getAsJsonObject();
        preset.getAsJsonObject("dimensions").entrySet().forEach(e -> stems.put(ResourceLocation.parse(e.getKey()), e.getValue()));
        stems.putAll(read("dimension"));
        Registry<LevelStem> stemRegistry = access.registry(Registries.LEVEL_STEM);
        stems.forEach((id, j) -> stemRegistry.register(ResourceKey.create(Registries.LEVEL_STEM, id), levelStem(j)));

        List.of(Registries.NOISE, Registries.DENSITY_FUNCTION, Registries.NOISE_SETTINGS, Registries.BIOME,
                Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST, Registries.CONFIGURED_FEATURE, Registries.PLACED_FEATURE,
                Registries.STRUCTURE, Registries.STRUCTURE_SET, Registries.TEMPLATE_POOL, Registries.DIMENSION_TYPE)
                .forEach(this::checkBound);
        // Only block and item tags are bound, whereas Minecraft loads tags for every registry,
        // worldgen ones such as biome tags included.
        bindTags(BuiltInRegistries.BLOCK, "tags/block");
        bindTags(BuiltInRegistries.ITEM, "tags/item");
    }

    /** Every file of one data folder, by id; a higher pack's file replaces a lower one's. */
    private Map<ResourceLocation, JsonElement> read(String dir) {
        Map<ResourceLocation, JsonElement> out = new TreeMap<>(java.util.Comparator.comparing(ResourceLocation::toString));
        forEachFile(dir, out::put);
        return out;
    }

    /** Each JSON file of one data folder in every pack, lowest pack first, with its id. */
    private void forEachFile(String dir, BiConsumer<ResourceLocation, JsonElement> action) {
        for (PackResources pack : packsLowestFirst) {
            for (String ns : pack.getNamespaces(PackType.SERVER_DATA)) {
                pack.listResources(PackType.SERVER_DATA, ns, dir, (rl, supplier) -> {
                    if (!rl.getPath().endsWith(".json")) return;
                    String path = rl.getPath().substring(dir.length() + 1, rl.getPath().length() - 5);
                    try (InputStream in = supplier.get()) {
                        action.accept(ResourceLocation.fromNamespaceAndPath(ns, path),
                                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                    } catch (IOException | RuntimeException e) {
                        throw new IllegalStateException("Couldn't read " + rl + " from " + pack.location().id(), e);
                    }
                });
            }
        }
    }

    private <T> void load(ResourceKey<Registry<T>> key, BiFunction<ResourceLocation, JsonElement, T> parser) {
        Registry<T> registry = access.registry(key);
        Map<ResourceLocation, JsonElement> files = read(key.location().getPath());
        files.keySet().forEach(id -> registry.getOrCreateHolder(ResourceKey.create(key, id)));
        files.forEach((id, json) -> {
            try {
                registry.register(ResourceKey.create(key, id), parser.apply(id, json));
            } catch (RuntimeException e) {
                throw new IllegalStateException("Failed to parse " + id + " in " + key.location() + ": " + e.getMessage(), e);
            }
        });
    }

    private void checkBound(ResourceKey<? extends Registry<?>> key) {
        List<String> unbound = new ArrayList<>();
        Registry<?> registry = access.registryOrThrow(key);
        registry.unboundKeys().forEach(k -> unbound.add(k.location().toString()));
        if (!unbound.isEmpty()) throw new IllegalStateException("Unbound values in registry " + key.location() + ": " + unbound);
    }

    /** A reference: an id resolved through the registry, or an inline value. */
    private <T> Holder<T> ref(ResourceKey<Registry<T>> key, JsonElement json, java.util.function.Function<JsonElement, T> inline) {
        if (json.isJsonPrimitive()) return access.registry(key).getOrCreateHolder(ResourceKey.create(key, ResourceLocation.parse(json.getAsString())));
        if (inline == null) throw new IllegalArgumentException("Expected an id of " + key.location() + ", got " + json);
        return Holder.direct(inline.apply(json));
    }

    private <T> List<Holder<T>> list(JsonElement json, ResourceKey<Registry<T>> key) {
        List<Holder<T>> out = new ArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) out.add(ref(key, e.isJsonObject() ? e.getAsJsonObject().get("biome") : e, null));
        } else {
            out.add(ref(key, json, null));
        }
        return out;
    }

    private Biome biome(JsonElement json) {
        List<HolderSet<PlacedFeature>> steps = new ArrayList<>();
        for (JsonElement step : json.getAsJsonObject().getAsJsonArray("features")) {
            List<Holder<PlacedFeature>> features = new ArrayList<>();
            for (JsonElement f : step.getAsJsonArray()) features.add(ref(Registries.PLACED_FEATURE, f, this::placedFeature));
            steps.add(HolderSet.direct(features));
        }
        return new Biome(json, new BiomeGenerationSettings(steps));
    }

    private PlacedFeature placedFeature(JsonElement json) {
        return new PlacedFeature(json, ref(Registries.CONFIGURED_FEATURE, json.getAsJsonObject().get("feature"), ConfiguredFeature::new));
    }

    private StructureSet structureSet(JsonElement json) {
        List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
        for (JsonElement e : json.getAsJsonObject().getAsJsonArray("structures")) {
            JsonObject o = e.getAsJsonObject();
            entries.add(new StructureSet.StructureSelectionEntry(ref(Registries.STRUCTURE, o.get("structure"), null),
                    o.has("weight") ? o.get("weight").getAsInt() : 1));
        }
        return new StructureSet(json, entries);
    }

    private StructureTemplatePool templatePool(JsonElement json) {
        List<StructurePoolElement> templates = new ArrayList<>();
        for (JsonElement e : json.getAsJsonObject().getAsJsonArray("elements")) {
            StructurePoolElement element = poolElement(e.getAsJsonObject().getAsJsonObject("element"));
            int weight = e.getAsJsonObject().get("weight").getAsInt();
            for (int i = 0; element != null && i < weight; i++) templates.add(element);
        }
        return new StructureTemplatePool(json, templates);
    }

    private StructurePoolElement poolElement(JsonObject json) {
        return switch (json.get("element_type").getAsString()) {
            // Legacy single elements become plain single elements here, though Minecraft has a
            // separate legacy element class with its own placement settings.
            case "minecraft:single_pool_element", "minecraft:legacy_single_pool_element" ->
                    new SinglePoolElement(Either.left(ResourceLocation.parse(json.get("location").getAsString())));
            case "minecraft:list_pool_element" -> {
                List<StructurePoolElement> elements = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("elements")) elements.add(poolElement(e.getAsJsonObject()));
                yield new ListPoolElement(elements);
            }
            case "minecraft:feature_pool_element" -> new FeaturePoolElement(ref(Registries.PLACED_FEATURE, json.get("feature"), this::placedFeature));
            // Empty elements are dropped, so they take no weight in the pool, whereas Minecraft
            // keeps them among the weighted templates, where picking one places nothing.
            case "minecraft:empty_pool_element" -> null;
            default -> throw new IllegalArgumentException("Unknown element type " + json.get("element_type"));
        };
    }

    private LevelStem levelStem(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        JsonObject gen = o.getAsJsonObject("generator");
        // Only noise generators are accepted, whereas Minecraft also has flat and debug
        // generators.
        if (!gen.get("type").getAsString().equals("minecraft:noise")) {
            throw new IllegalArgumentException("Unsupported generator type " + gen.get("type"));
        }
        JsonObject source = gen.getAsJsonObject("biome_source");
        List<Holder<Biome>> biomes = switch (source.get("type").getAsString()) {
            case "minecraft:multi_noise" -> source.has("preset")
                    ? ref(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST, source.get("preset"), null).value().biomes()
                    : list(source.get("biomes"), Registries.BIOME);
            case "minecraft:fixed" -> list(source.get("biome"), Registries.BIOME);
            // The end source here offers just two biomes, whereas Minecraft's end biome source
            // also picks the midlands, small end islands and barrens.
            case "minecraft:the_end" -> list(JsonParser.parseString("[\"minecraft:the_end\",\"minecraft:end_highlands\"]"), Registries.BIOME);
            default -> throw new IllegalArgumentException("Unsupported biome source " + source.get("type"));
        };
        biomes.forEach(Holder::value);
        ChunkGenerator generator = new NoiseBasedChunkGenerator(new BiomeSource(biomes),
                ref(Registries.NOISE_SETTINGS, gen.get("settings"), NoiseGeneratorSettings::new));
        return new LevelStem(json, ref(Registries.DIMENSION_TYPE, o.get("type"), DimensionType::new), generator);
    }

    /** Tags of a built-in registry, merged across packs ("replace" starts over), nested tags expanded. */
    private <T> void bindTags(Registry<T> registry, String dir) {
        Map<ResourceLocation, List<String>> raw = new HashMap<>();
        forEachFile(dir, (id, json) -> {
            JsonObject o = json.getAsJsonObject();
            List<String> values = o.has("replace") && o.get("replace").getAsBoolean()
                    ? new ArrayList<>() : raw.getOrDefault(id, new ArrayList<>());
            for (JsonElement v : o.getAsJsonArray("values")) values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
            raw.put(id, values);
        });
        Map<TagKey<T>, List<Holder.Reference<T>>> tags = new HashMap<>();
        raw.keySet().forEach(id -> tags.put(TagKey.create(registry.key(), id), expand(registry, raw, id, new ArrayList<>())));
        registry.bindTags(tags);
    }

    private <T> List<Holder.Reference<T>> expand(Registry<T> registry, Map<ResourceLocation, List<String>> raw,
                                                 ResourceLocation tag, List<ResourceLocation> seen) {
        List<Holder.Reference<T>> out = new ArrayList<>();
        if (seen.contains(tag)) return out;
        seen.add(tag);
        for (String value : raw.getOrDefault(tag, List.of())) {
            // Unknown ids and unknown nested tags are skipped silently, and an entry's required
            // flag is never read, whereas Minecraft fails the tag load on a missing entry unless
            // it is marked optional.
            if (value.startsWith("#")) out.addAll(expand(registry, raw, ResourceLocation.parse(value.substring(1)), seen));
            else registry.getHolder(ResourceKey.create(registry.key(), ResourceLocation.parse(value))).ifPresent(out::add);
        }
        return out;
    }
}
