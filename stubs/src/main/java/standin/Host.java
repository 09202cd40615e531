// The stand-in server: does the host's part for the mod. Started from a game folder
// (`java -jar dimconfig-stubs.jar`, mods in mods/), it loads the mods, their data and the levels,
// fires the game's events, and runs console lines (commands and the host verbs of shared/JOBS.md).
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Pair;
import com.krei.cmpackagecouriers.marker.AddressMarkerHandler;
import com.krei.cmpackagecouriers.plane.CardboardPlaneItem;
import com.kreidev.cmpackagecouriers.CourierTarget;
import com.kreidev.cmpackagecouriers.transmitter.LocationTransmitterItem;

import earth.terrarium.tempad.api.event.TimedoorEvent;
import earth.terrarium.tempad.common.entity.TimedoorEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonParser;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Host {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private final List<LoadedMod> mods = new ArrayList<>();
    private final List<ModContainer> containers = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private MinecraftServer server;
    private Path worldDir;
    private boolean stopped;

    public static void main(String[] args) throws IOException {
        Host host = start(Path.of(""));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.stopped && (line = console.readLine()) != null; ) host.run(line);
        if (!host.stopped) host.run("stop");
    }

    public MinecraftServer server() { return server; }
    public boolean isStopped() { return stopped; }

    /** Start order 2 to 9 of shared/JOBS.md; the agent has done step 1. */
    public static Host start(Path gameDir) throws IOException {
        Host host = new Host();
        host.boot(gameDir.toAbsolutePath().normalize());
        return host;
    }

    private void boot(Path gameDir) throws IOException {
        FMLPaths.loadAbsolutePaths(gameDir);
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        ConfigTracker.reset();
        MutableComponent.LANGUAGE.clear();
        CourierTarget.getTargets().clear();
        Properties props = new Properties();
        Path propsFile = gameDir.resolve("server.properties");
        if (Files.exists(propsFile)) try (var reader = Files.newBufferedReader(propsFile)) { props.load(reader); }
        worldDir = gameDir.resolve(props.getProperty("level-name", "world"));

        // 2. ModList and the mods' entry classes
        discoverMods(gameDir.resolve("mods"));
        ModList.of(mods);
        for (Path root : mods.stream().map(LoadedMod::root).distinct().toList()) {
            Path lang = root.resolve("assets");
            if (Files.isDirectory(lang)) try (Stream<Path> files = Files.walk(lang)) {
                for (Path f : files.filter(p -> p.toString().endsWith("lang/en_us.json")).toList()) {
                    JsonParser.parseString(Files.readString(f)).getAsJsonObject().entrySet()
                            .forEach(e -> MutableComponent.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        }
        for (LoadedMod mod : mods) constructMod(mod);
        if (ModList.get().isLoaded("cmpackagecouriers")) {
            registerItem("cmpackagecouriers:cardboard_plane", new CardboardPlaneItem());
            registerItem("cmpackagecouriers:location_transmitter", new LocationTransmitterItem());
        }

        // 3. Pack finders (mod bus), above the mods' and the game's data
        List<PackResources> packs = new ArrayList<>();
        List<RepositorySource> sources = new ArrayList<>();
        for (ModContainer c : containers) c.getEventBus().post(new AddPackFindersEvent(PackType.SERVER_DATA, sources::add));
        List<Pack> found = new ArrayList<>();
        sources.forEach(s -> s.loadPacks(found::add));
        found.forEach(p -> packs.add(p.open()));
        // one pack per mod file: the mods sharing the game jar (tempad, cmpackagecouriers here) add none
        Path gameJar = mods.stream().filter(m -> m.modId.equals("minecraft")).findFirst().orElseThrow().root;
        mods.stream().filter(m -> !m.root.equals(gameJar)).sorted(Comparator.comparing((LoadedMod m) -> m.modId).reversed())
                .forEach(m -> packs.add(new RootPack("mod:" + m.modId, m.root)));
        packs.add(new RootPack("vanilla", gameJar));

        // 4. Registries from the data of all packs
        RegistryAccess registries = GameData.load(packs);

        // 7 (level data first, so the server exists for the reload listeners and commands)
        long newSeed = seedOf(props.getProperty("level-seed", ""));
        PrimaryLevelData worldData = PrimaryLevelData.load(worldDir.resolve("level.dat"), newSeed);
        server = new MinecraftServer(registries, worldData);

        // 5. Reload listeners
        reloadListeners();

        // 6. Commands
        registerHostCommands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        // 7. A level per stem
        var noiseSettings = registries.registryOrThrow(Registries.NOISE_SETTINGS);
        List<Holder.Reference<LevelStem>> stems = new ArrayList<>(registries.registryOrThrow(Registries.LEVEL_STEM).holders().toList());
        List<String> order = List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end");
        stems.sort(Comparator.comparing((Holder.Reference<LevelStem> h) -> {
            int i = order.indexOf(h.key().location().toString());
            return i < 0 ? order.size() : i;
        }).thenComparing(h -> h.key().location().toString()));
        for (Holder.Reference<LevelStem> stem : stems) {
            ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, stem.key().location());
            ServerLevel level = new ServerLevel(server, Runnable::run, new LevelStorageSource.LevelStorageAccess(worldDir),
                    dim.equals(Level.OVERWORLD) ? worldData : new DerivedLevelData(worldData), dim, stem.value());
            server.addLevel(level);
            RandomState state = level.getChunkSource().randomState();
            LOGGER.info("Preparing level {}: generator noise settings {}, RandomState seed {} with noise settings {}", dim.location(),
                    level.getChunkSource().getGenerator() instanceof NoiseBasedChunkGenerator noise
                            ? noise.generatorSettings().unwrapKey().map(ResourceKey::location).orElse(null) : "none",
                    state.seed(), noiseSettings.getKey(state.settings()));
        }

        // 8. Server config; 9. started
        ConfigTracker.loadServerConfigs(worldDir.resolve("serverconfig"));
        // ServerStartedEvent is the only start event posted; NeoForge also posts
        // ServerAboutToStartEvent and ServerStartingEvent before it.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        LOGGER.info("Done! Type a command, or a host verb (join, as, move, use, place, portal, tick, generate, ...)");
    }

    private static long seedOf(String text) {
        if (text.isBlank()) return new java.util.Random().nextLong();
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return text.hashCode();
        }
    }

    private static void registerItem(String id, Item item) {
        ResourceLocation rl = ResourceLocation.parse(id);
        if (BuiltInRegistries.ITEM.get(rl) == null) BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM, rl), item);
    }

    /** Every [[mods]] entry of each META-INF/neoforge.mods.toml on the class path, and of mods/ folders. */
    private void discoverMods(Path modsDir) throws IOException {
        List<Path> roots = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            String s = url.toString();
            try {
                if (s.startsWith("jar:")) {
                    Path jar = Path.of(new java.net.URI(s.substring(4, s.indexOf("!/"))));
                    roots.add(FileSystems.newFileSystem(jar).getPath("/"));
                } else {
                    roots.add(Path.of(url.toURI()).getParent().getParent());
                }
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
        }
        if (Files.isDirectory(modsDir)) try (Stream<Path> entries = Files.list(modsDir)) {
            entries.filter(p -> Files.isRegularFile(p.resolve("META-INF/neoforge.mods.toml"))).sorted().forEach(roots::add);
        }
        for (Path root : roots) {
            Config toml = new TomlParser().parse(Files.readString(root.resolve("META-INF/neoforge.mods.toml")));
            List<Config> entries = toml.get("mods");
            for (Config entry : entries) {
                String modId = entry.get("modId");
                // A mod id already taken by an earlier root is skipped without a message, so the
                // first root found keeps it; FML instead reports duplicate mod ids as a loading
                // error.
                if (mods.stream().noneMatch(m -> m.modId.equals(modId))) mods.add(new LoadedMod(modId, root));
            }
        }
        LOGGER.info("Loading {} mods: {}", mods.size(), mods.stream().map(m -> m.modId).toList());
    }

    /** Constructs the mod's @Mod class (found among its classes) with its mod bus and container. */
    private void constructMod(LoadedMod mod) throws IOException {
        IEventBus bus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(mod.modId, bus);
        containers.add(container);
        List<Path> classes;
        try (Stream<Path> files = Files.walk(mod.root)) {
            classes = files.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
            if (!bytes.contains("Lnet/neoforged/fml/common/Mod;")) continue;
            String name = mod.root.relativize(file).toString().replace('\\', '/').replaceAll("\\.class$", "").replace('/', '.');
            try {
                Class<?> cls = Class.forName(name);
                Mod annotation = cls.getAnnotation(Mod.class);
                if (annotation == null || !annotation.value().equals(mod.modId)) continue;
                // Only a public constructor taking exactly (IEventBus, ModContainer) is accepted,
                // and any other shape fails the whole start; FML's mod container also accepts
                // other combinations of these arguments, including none.
                Constructor<?> ctor = cls.getConstructor(IEventBus.class, ModContainer.class);
                ctor.newInstance(bus, container);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + mod.modId, e);
            }
        }
    }

    private void reloadListeners() {
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        // The barrier completes at once, so each listener prepares and applies before the next one
        // starts; the game waits until every listener has prepared before any applies.
        PreparableReloadListener.PreparationBarrier barrier = CompletableFuture::completedFuture;
        // Listeners receive this anonymous ResourceManager rather than one built from the packs
        // loaded in boot; the game passes its server data resources.
        ResourceManager manager = new ResourceManager() {};
        for (PreparableReloadListener listener : event.getListeners()) {
            listener.reload(barrier, manager, ProfilerFiller.INACTIVE, ProfilerFiller.INACTIVE, Runnable::run, Runnable::run).join();
        }
    }

    private void registerHostCommands() {
        dispatcher.register(Commands.literal("seed").requires(s -> s.hasPermission(2)).executes(ctx -> {
            long seed = ctx.getSource().getServer().getWorldData().worldGenOptions().seed();
            ctx.getSource().sendSuccess(() -> Component.translatable("commands.seed.success", seed), false);
            return 1;
        }));
        dispatcher.register(Commands.literal("reload").requires(s -> s.hasPermission(2)).executes(ctx -> {
            ctx.getSource().sendSuccess(() -> Component.translatable("commands.reload.success"), true);
            // Only the reload listeners run again; packs and registries are not reread, unlike the
            // game's /reload, which reloads the data packs.
            reloadListeners();
            return 1;
        }));
        dispatcher.register(Commands.literal("stop").requires(s -> s.hasPermission(4)).executes(ctx -> {
            ctx.getSource().sendSuccess(() -> Component.translatable("commands.stop.stopping"), true);
            stop();
            return 1;
        }));
        dispatcher.register(Commands.literal("locate").requires(s -> s.hasPermission(2)).then(Commands.literal("structure")
                .then(Commands.argument("structure", ResourceLocationArgument.id()).executes(ctx -> {
                    ResourceLocation id = ResourceLocationArgument.getId(ctx, "structure");
                    CommandSourceStack source = ctx.getSource();
                    var structure = server.registryAccess().registryOrThrow(Registries.STRUCTURE)
                            .getHolder(ResourceKey.create(Registries.STRUCTURE, id));
                    if (structure.isEmpty()) throw new CommandSyntaxException(Component.translatable("commands.locate.structure.invalid", id).getString());
                    ServerLevel level = source.getPlayer() != null ? (ServerLevel) source.getPlayer().level() : server.overworld();
                    BlockPos from = source.getPlayer() != null ? feet(source.getPlayer()) : level.getSharedSpawnPos();
                    Pair<BlockPos, Holder<Structure>> found = level.getChunkSource().getGenerator()
                            .findNearestMapStructure(level, HolderSet.direct(List.of(structure.get())), from, 100, false);
                    if (found == null) throw new CommandSyntaxException(Component.translatable("commands.locate.structure.not_found", id).getString());
                    int distance = (int) Math.sqrt(Math.pow(found.getFirst().getX() - from.getX(), 2) + Math.pow(found.getFirst().getZ() - from.getZ(), 2));
                    source.sendSuccess(() -> Component.translatable("commands.locate.structure.success", id,
                            "[" + found.getFirst().toShortString() + "]", distance), false);
                    return distance;
                }))));
    }

    /** One console line: a host verb, or a command run by the console. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
                case "as" -> execute(String.join(" ", Arrays.copyOfRange(w, 2, w.length)), source(player(w[1])));
                case "move" -> player(w[1]).teleportTo(level(w[2]), d(w[3]), d(w[4]), d(w[5]), Set.of(), 0f, 0f);
                case "spawnpoint" -> player(w[1]).setRespawnPosition(level(w[2]).dimension(),
                        new BlockPos(Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5])), 0f, true, false);
                case "use", "useon" -> use(player(w[1]), item(w[2]), w[0].equals("useon"));
                case "place" -> place(player(w[1]), block(w[2]));
                case "equip" -> player(w[1]).setItemSlot(EquipmentSlot.valueOf(w[2].toUpperCase()), new ItemStack(item(w[3])));
                case "portal" -> portal(player(w[1]), level(w[2]), block(w.length > 3 ? w[3] : "minecraft:nether_portal"));
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "generate" -> generate(level(w[1]));
                case "timedoor" -> timedoor(player(w[1]), level(w[2]));
                case "depot" -> depot(w[1], level(w[2]));
                case "plane" -> plane(player(w[1]), w[2]);
                case "transmitter" -> transmitter(player(w[1]));
                case "inventory" -> inventory(player(w[1]));
                default -> execute(line.trim(), new CommandSourceStack(server, null, 4));
            }
        } catch (RuntimeException e) {
            System.out.println("Error: " + e);
            LOGGER.debug("Console line failed", e);
        }
    }

    private void execute(String command, CommandSourceStack source) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    private void stop() {
        if (stopped) return;
        stopped = true;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        try {
            // Only level.dat is written; the game's stop also saves chunks and player data.
            server.getWorldData().save(worldDir.resolve("level.dat"));
        } catch (IOException e) {
            LOGGER.error("Failed to save level data", e);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ConfigTracker.stop();
        LOGGER.info("Server stopped");
    }

    // ── players ──────────────────────────────────────────────────────────────

    private void join(String name, boolean op) {
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(server, overworld,
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name), op ? 4 : 0);
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.moveTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
        // The player is added straight to the list and no login event is posted; NeoForge posts
        // PlayerLoggedInEvent when a player joins.
        server.getPlayerList().getPlayers().add(player);
        System.out.println(Component.translatable("multiplayer.player.joined", name).getString());
    }

    private CommandSourceStack source(ServerPlayer player) {
        return new CommandSourceStack(server, player, player.hasPermissions(4) ? 4 : 0);
    }

    private void use(ServerPlayer player, Item item, boolean onBlock) {
        ItemStack stack = new ItemStack(item);
        BlockPos below = feet(player).offset(0, -1, 0);
        PlayerInteractEvent event = onBlock ? new PlayerInteractEvent.RightClickBlock(player, stack)
                : new PlayerInteractEvent.RightClickItem(player, stack);
        // Only the interaction event is posted; the item's own use method never runs, whereas the
        // game calls it when RightClickItem is not cancelled.
        boolean cancelled = ((net.neoforged.bus.api.ICancellableEvent) NeoForge.EVENT_BUS.post(event)).isCanceled();
        System.out.println(name(player) + (cancelled ? " was stopped from using " : " used ") + item + (onBlock ? " on " + below.toShortString() : ""));
    }

    private void place(ServerPlayer player, BlockState state) {
        BlockPos pos = feet(player).offset(1, 0, 0);
        // The place event is posted before the block is set, and the block goes one step east of
        // the player's feet whatever they face; in NeoForge the event fires after placement, and
        // cancelling it restores the old block.
        var event = NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(state, player));
        if (!event.isCanceled()) player.level().setBlock(pos, state, 3);
        System.out.println(name(player) + (event.isCanceled() ? " was stopped from placing " : " placed ") + state
                + " at " + pos.toShortString() + "; block there: " + player.level().getBlockState(pos));
    }

    private void portal(ServerPlayer player, ServerLevel target, BlockState standIn) {
        player.level().setBlock(feet(player), standIn, 3);
        var event = NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(player, target.dimension()));
        if (!event.isCanceled()) {
            BlockPos spawn = target.getSharedSpawnPos();
            // A successful trip always lands at the target's shared spawn; the game searches for
            // or builds a matching portal near the scaled position.
            player.teleportTo(target, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot());
        }
        System.out.println(name(player) + (event.isCanceled() ? " could not travel to " : " travelled to ")
                + target.dimension().location() + "; now in " + player.level().dimension().location());
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
                if (player.getPortalCooldown() > 0) player.setPortalCooldown(player.getPortalCooldown() - 1);
                // Each tick only counts down portal cooldowns and posts PlayerTickEvent.Pre and
                // ServerTickEvent.Post; levels, entities and the matching Post and Pre events are
                // not ticked or posted as in the game.
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            }
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
    }

    private void inventory(ServerPlayer player) {
        StringBuilder sb = new StringBuilder(name(player)).append(" in ").append(player.level().dimension().location())
                .append(" at ").append(feet(player).toShortString()).append("; armour:");
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            sb.append(' ').append(slot.name().toLowerCase()).append('=').append(player.getItemBySlot(slot));
        }
        sb.append("; inventory: ").append(player.getInventory().items.stream().filter(s -> !s.isEmpty()).toList());
        sb.append("; dropped: ").append(player.dropped);
        System.out.println(sb);
    }

    // ── worldgen ─────────────────────────────────────────────────────────────

    private void generate(ServerLevel level) {
        WorldGenRegion region = new WorldGenRegion(level);
        var generator = level.getChunkSource().getGenerator();
        RandomSource random = RandomSource.create(level.getSeed());
        var placedRegistry = server.registryAccess().registryOrThrow(Registries.PLACED_FEATURE);
        Map<PlacedFeature, Boolean> seen = new IdentityHashMap<>();
        for (var biome : generator.getBiomeSource().possibleBiomes()) {
            for (var step : biome.value().getGenerationSettings().features()) {
                for (Holder<PlacedFeature> feature : step) {
                    if (seen.put(feature.value(), Boolean.TRUE) != null) continue;
                    // Each placed feature is tried once, at BlockPos.ZERO, with a single random
                    // stream seeded from the level seed; the game places features per chunk, with
                    // a random stream seeded for each chunk and feature.
                    boolean placed = feature.value().placeWithContext(new PlacementContext(region, generator), random, BlockPos.ZERO);
                    System.out.println((placed ? "placed " : "suppressed ") + placedRegistry.getKey(feature.value()));
                }
            }
        }
        RandomState state = level.getChunkSource().randomState();
        System.out.println("RandomState of " + level.dimension().location() + ": seed " + state.seed() + ", noise settings "
                + server.registryAccess().registryOrThrow(Registries.NOISE_SETTINGS).getKey(state.settings()));
    }

    // ── compat ───────────────────────────────────────────────────────────────

    private void timedoor(ServerPlayer player, ServerLevel target) {
        TimedoorEvent.Open event = NeoForge.EVENT_BUS.post(new TimedoorEvent.Open(new TimedoorEntity(player.level(), target.dimension()), player.getGameProfile()));
        System.out.println(event.getFailure() != null ? "Timedoor failed: " + event.getFailure().getString()
                : "Timedoor opened from " + player.level().dimension().location() + " to " + target.dimension().location());
    }

    private void depot(String address, ServerLevel level) {
        AddressMarkerHandler.addMarker(address, level, level.getSharedSpawnPos());
        System.out.println("Depot " + address + " in " + level.dimension().location() + ": "
                + (AddressMarkerHandler.getMarkerTarget(address) != null ? "target found" : "target not found"));
    }

    private void plane(ServerPlayer player, String address) {
        CardboardPlaneItem item = (CardboardPlaneItem) item("cmpackagecouriers:cardboard_plane");
        boolean delivered = item.onEject(CardboardPlaneItem.withAddress(new ItemStack(item), address), player.level(), feet(player));
        System.out.println("Plane from " + name(player) + " to " + address + ": " + (delivered ? "delivered" : "not delivered"));
    }

    private void transmitter(ServerPlayer player) {
        LocationTransmitterItem item = (LocationTransmitterItem) item("cmpackagecouriers:location_transmitter");
        item.inventoryTick(new ItemStack(item), player.level(), player, 0, false);
        System.out.println("Courier targets: " + CourierTarget.getTargets().values().stream()
                .map(t -> t.getEntity() instanceof ServerPlayer p ? name(p) : t.getEntity().getUUID().toString()).toList());
    }

    // ── lookups ──────────────────────────────────────────────────────────────

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player " + name);
        return player;
    }

    private ServerLevel level(String id) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
        if (level == null) throw new IllegalArgumentException("No level " + id);
        return level;
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) throw new IllegalArgumentException("No item " + id);
        return item;
    }

    private static BlockState block(String id) {
        var block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        if (block == null) throw new IllegalArgumentException("No block " + id);
        return block.defaultBlockState();
    }

    private static BlockPos feet(ServerPlayer p) { return BlockPos.containing(p.getX(), p.getY(), p.getZ()); }
    private static String name(ServerPlayer p) { return p.getGameProfile().getName(); }
    private static double d(String s) { return Double.parseDouble(s); }

    private record LoadedMod(String modId, Path root) implements net.neoforged.neoforgespi.language.IModInfo,
            net.neoforged.neoforgespi.language.IModFileInfo, net.neoforged.neoforgespi.locating.IModFile, cpw.mods.jarhandling.SecureJar {
        @Override public String getModId() { return modId; }
        @Override public net.neoforged.neoforgespi.language.IModFileInfo getOwningFile() { return this; }
        @Override public net.neoforged.neoforgespi.locating.IModFile getFile() { return this; }
        @Override public cpw.mods.jarhandling.SecureJar getSecureJar() { return this; }
        @Override public Path getRootPath() { return root; }
    }
}
