// Stand-in for the host (NeoForge): config values read from config/<file>.toml in the game folder (default when absent or invalid).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.loading.FMLPaths;

/**
 * A value reads as its default when the file lacks it, holds another type or fails validation;
 * NeoForge instead rewrites invalid or missing entries in the file with their defaults.
 */
public class ModConfigSpec implements IConfigSpec {
    private volatile String fileName;
    private long loadedStamp = Long.MIN_VALUE;
    private Map<String, Object> loaded = Map.of();

    @Override public void bindFile(String name) { this.fileName = name; }

    /** The parsed file (dotted keys), read again when it changes. */
    private synchronized Map<String, Object> raw() {
        // With no bound file every value reads as its default, whereas NeoForge's ConfigValue.get
        // throws before its config is loaded.
        if (fileName == null) { return Map.of(); }
        Path file = FMLPaths.CONFIGDIR.get().resolve(fileName);
        try {
            long stamp = Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() ^ Files.size(file) : -1;
            if (stamp != loadedStamp) {
                loaded = stamp == -1 ? Map.of() : parseToml(Files.readString(file, StandardCharsets.UTF_8));
                loadedStamp = stamp;
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("Config " + file + " unreadable, using defaults: " + e);
            loaded = Map.of();
        }
        return loaded;
    }

    /** A small TOML reader: [table] headers and key = value lines (strings, integers, decimals, booleans). */
    static Map<String, Object> parseToml(String text) {
        // NeoForge parses full TOML through NightConfig; this reader has no arrays, inline tables
        // or multi-line strings.
        Map<String, Object> out = new HashMap<>();
        String table = "";
        for (String line : text.split("\r?\n")) {
            String l = line.strip();
            if (l.isEmpty() || l.startsWith("#")) { continue; }
            if (l.startsWith("[")) {
                table = l.substring(1, l.indexOf(']')).strip().replace("\"", "") + ".";
                continue;
            }
            int eq = l.indexOf('=');
            String key = l.substring(0, eq).strip().replace("\"", "");
            out.put(table + key, value(l.substring(eq + 1).strip()));
        }
        return out;
    }

    private static Object value(String v) {
        if (v.startsWith("\"")) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; v.charAt(i) != '"'; i++) {
                char c = v.charAt(i);
                if (c == '\\') {
                    c = v.charAt(++i);
                    c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
                }
                sb.append(c);
            }
            return sb.toString();
        }
        if (v.startsWith("'")) { return v.substring(1, v.indexOf('\'', 1)); }
        String t = (v.contains("#") ? v.substring(0, v.indexOf('#')) : v).strip().replace("_", "");
        if (t.equals("true") || t.equals("false")) { return Boolean.parseBoolean(t); }
        return t.matches("[+-]?\\d+") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private ModConfigSpec spec;
        private final String path;
        private final T defaultValue;
        private final Predicate<Object> validator;

        ConfigValue(String path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        @Override public T get() {
            Object raw = spec == null ? null : spec.raw().get(path);
            T value = raw == null ? null : convert(raw);
            return value != null && validator.test(value) ? value : defaultValue;
        }

        /** The file's value as the default's type, or null. */
        @SuppressWarnings("unchecked")
        private T convert(Object raw) {
            if (defaultValue.getClass().isInstance(raw)) { return (T) raw; }
            return raw instanceof Long n && defaultValue instanceof Integer && n == n.intValue() ? (T) Integer.valueOf(n.intValue()) : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, Integer def, Predicate<Object> validator) { super(path, def, validator); }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Comments are dropped and no file is ever written here; NeoForge generates the config
         * file with these comments.
         */
        public Builder comment(String... comment) { return this; }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(name, defaultValue, v -> true));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(name, def, v -> (Integer) v >= min && (Integer) v <= max));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec();
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }
}
