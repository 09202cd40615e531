// Stand-in for NeoForge's ModConfigSpec: typed config values built with push/define/pop, read from TOML by dotted path.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Sets every value from the config; absent or invalid entries take their default. */
    @Override
    public void acceptConfig(UnmodifiableConfig config) {
        // Absent or invalid entries fall back to defaults only in memory and the file is left as
        // it is, whereas NeoForge corrects such entries and saves the corrected file.
        for (ConfigValue<?> value : values) value.load(config);
    }

    /** A config holding every default, with the builder comments attached. */
    @Override
    public CommentedConfig defaultConfig() {
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new); // keeps definition order
        for (ConfigValue<?> value : values) {
            config.set(value.path, value.defaultForFile());
            if (value.comment != null) config.setComment(value.path, value.comment);
        }
        return config;
    }

    public static class Builder {
        private final List<String> sections = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<List<String>> paths = new HashSet<>();
        private String comment;

        public Builder push(String section) {
            sections.add(section);
            return this;
        }

        public Builder pop() {
            if (sections.isEmpty()) throw new IllegalStateException("pop() without matching push()");
            sections.remove(sections.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(path(key), comment, defaultValue));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String key, E defaultValue) {
            return add(new EnumValue<>(path(key), comment, defaultValue));
        }

        /** newElementSupplier only matters to config editors, which this stand-in has none of. */
        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String key, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            Function<Object, List<? extends T>> parser = raw -> raw instanceof List<?> list
                    && list.stream().allMatch(elementValidator) ? (List<? extends T>) List.copyOf(list) : null;
            return add(new ConfigValue<>(path(key), comment, List.copyOf(defaultValue), parser));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException("default out of range: " + key);
            return add(new IntValue(path(key), comment, defaultValue, min, max));
        }

        public ModConfigSpec build() {
            if (!sections.isEmpty()) throw new IllegalStateException("build() with unpopped sections " + sections);
            return new ModConfigSpec(values);
        }

        private List<String> path(String key) {
            List<String> path = new ArrayList<>(sections);
            path.add(key);
            if (!paths.add(path)) throw new IllegalArgumentException("duplicate config path " + String.join(".", path));
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private final Function<Object, T> parser; // returns null for a value it rejects
        private volatile T value;

        ConfigValue(List<String> path, String comment, T defaultValue, Function<Object, T> parser) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        void load(UnmodifiableConfig config) {
            Object raw;
            try {
                raw = config.get(path);
            } catch (RuntimeException e) { // a parent on the path is not a table
                raw = null;
            }
            T parsed = raw == null ? null : parser.apply(raw);
            value = parsed != null ? parsed : defaultValue;
        }

        Object defaultForFile() {
            if (defaultValue instanceof Enum<?> e) return e.name();
            if (defaultValue instanceof List<?> list) return new ArrayList<>(list);
            return defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max
                    ? ((Number) raw).intValue() : null);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, String comment, E defaultValue) {
            super(path, comment, defaultValue, raw -> {
                for (E constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                    if (constant.name().equals(raw)) return constant;
                }
                return null;
            });
        }
    }
}
