package br.com.torsania.trupemod.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.List;

/** Reads the site's JSON (forwarded by the server) into the catalogs' records. */
public final class SiteJson {
    private static final Gson GSON = new Gson();

    private SiteJson() {
    }

    /** Throws when the body is not a JSON object, is a refusal (ok=false) or does not fit the record. */
    public static <T> T parse(String json, Class<T> type) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (root.has("ok") && !root.get("ok").getAsBoolean()) {
            throw new JsonParseException(root.has("error") ? root.get("error").getAsString() : "Resposta recusada.");
        }
        return GSON.fromJson(root, type);
    }

    /** A missing list (null from Gson) as an empty immutable list. */
    public static <T> List<T> list(List<T> list) {
        return list == null ? List.of() : List.copyOf(list);
    }

    /** A missing string as "". */
    public static String text(String value) {
        return value == null ? "" : value;
    }
}
