package br.com.torsania.trupemod.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.RecordComponent;
import java.util.List;

/** JSON helpers: the site's answers into the catalogs' records, and key/value objects for requests and payloads. */
public final class SiteJson {
    private static final Gson GSON = new Gson();

    /** Throws when the body is not a JSON object, is a refusal (ok=false) or does not fit the record. */
    public static <T> T parse(String json, Class<T> type) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (root.has("ok") && !root.get("ok").getAsBoolean()) {
            throw new JsonParseException(root.has("error") ? root.get("error").getAsString() : "Resposta recusada.");
        }
        return GSON.fromJson(root, type);
    }

    /** Like parse, with every missing string as "" and every list immutable (empty when missing), at any depth. */
    public static <T> T parseFilled(String json, Class<T> type) {
        return type.cast(fill(parse(json, type)));
    }

    private static Object fill(Object value) {
        if (value instanceof List<?> items) {
            return items.stream().map(SiteJson::fill).toList();
        }
        if (value == null || !value.getClass().isRecord()) {
            return value;
        }
        try {
            RecordComponent[] parts = value.getClass().getRecordComponents();
            Class<?>[] types = new Class<?>[parts.length];
            Object[] args = new Object[parts.length];
            for (int i = 0; i < parts.length; i++) {
                types[i] = parts[i].getType();
                parts[i].getAccessor().setAccessible(true);
                Object v = fill(parts[i].getAccessor().invoke(value));
                args[i] = v != null ? v : types[i] == String.class ? "" : types[i] == List.class ? List.of() : null;
            }
            Constructor<?> canonical = value.getClass().getDeclaredConstructor(types);
            canonical.setAccessible(true);
            return canonical.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new JsonParseException(e);
        }
    }

    /** An object from key/value pairs; null values are left out. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String key = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) {
                o.add(key, e);
            } else if (v instanceof Number n) {
                o.addProperty(key, n);
            } else if (v instanceof Boolean b) {
                o.addProperty(key, b);
            } else if (v != null) {
                o.addProperty(key, v.toString());
            }
        }
        return o;
    }
}
