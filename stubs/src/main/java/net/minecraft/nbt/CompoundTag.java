// Stand-in for the host (Minecraft): a string-keyed tag map holding real values (booleans as bytes).
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag implements Tag {
    /** A map of the ops' own values; numbers come back with no NBT type, as the host's JSON ops give them. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag tag) {
            Map<String, T> out = new LinkedHashMap<>();
            tag.values.forEach((k, v) -> out.put(k, v instanceof CompoundTag c ? encodeStart(ops, c).getOrThrow()
                    : v instanceof String s ? ops.createString(s) : ops.createNumeric((Number) v)));
            return DataResult.success(ops.createMap(out));
        }

        @Override public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).map(map -> {
                CompoundTag tag = new CompoundTag();
                map.forEach((k, v) -> tag.values.put(k, parse(ops, v) instanceof DataResult.Success<CompoundTag> c ? c.value()
                        : ops.getNumberValue(v) instanceof DataResult.Success<Number> n ? n.value() : ops.getStringValue(v).getOrThrow()));
                return tag;
            });
        }
    };
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putBoolean(String k, boolean v) { values.put(k, (byte) (v ? 1 : 0)); }
    public void putInt(String k, int v) { values.put(k, v); }

    public void putLong(String k, long v) { values.put(k, v); }
    public void putString(String k, String v) { values.put(k, v); }
    public String getStringOr(String k, String d) { return values.get(k) instanceof String s ? s : d; }

    public Tag put(String k, Tag v) {
        Object old = values.put(k, v);
        // Only Tag values come back: after putInt or putString the old value is a plain Java
        // object, so this gives null where the host returns the replaced tag.
        return old instanceof Tag t ? t : null;
    }

    private Optional<Number> num(String k) {
        return values.get(k) instanceof Number n ? Optional.of(n) : Optional.empty();
    }

    public Optional<Boolean> getBoolean(String k) { return num(k).map(n -> n.byteValue() != 0); }
    public Optional<Integer> getInt(String k) { return num(k).map(Number::intValue); }

    public Optional<Long> getLong(String k) { return num(k).map(Number::longValue); }

    public Optional<CompoundTag> getCompound(String k) {
        return values.get(k) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public int getIntOr(String k, int d) { return getInt(k).orElse(d); }
    public long getLongOr(String k, long d) { return getLong(k).orElse(d); }
    public CompoundTag getCompoundOrEmpty(String k) { return getCompound(k).orElseGet(CompoundTag::new); }

    public boolean isEmpty() { return values.isEmpty(); }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        values.forEach((k, v) -> c.values.put(k, v instanceof Tag t ? t.copy() : v));
        return c;
    }

    public CompoundTag merge(CompoundTag other) {
        other.values.forEach((k, v) -> {
            if (v instanceof CompoundTag oc && values.get(k) instanceof CompoundTag mine) {
                mine.merge(oc);
            } else {
                values.put(k, v instanceof Tag t ? t.copy() : v);
            }
        });
        return this;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.toString().equals(toString()); }

    @Override
    public int hashCode() { return toString().hashCode(); }

    /** SNBT text. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "")
                .append(k.matches("[A-Za-z0-9._+-]+") ? k : quote(k)).append(':').append(snbt(v)));
        return sb.append('}').toString();
    }

    private static String snbt(Object v) {
        return switch (v) {
            case Byte b -> b + "b";
            case Short s -> s + "s";
            case Long l -> l + "L";
            case Float f -> f + "f";
            case Double d -> d + "d";
            case String s -> quote(s);
            default -> String.valueOf(v);
        };
    }

    /**
     * Always uses double quotes; the host's SNBT may pick single quotes for text containing a
     * double quote.
     */
    static String quote(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
