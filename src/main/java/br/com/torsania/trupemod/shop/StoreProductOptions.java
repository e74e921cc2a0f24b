/*
 * Keeps a cached list of store categories fetched from the API and feeds it, with the fixed
 * product types, into command-argument suggestions. refreshAsync limits attempts to one every 15
 * seconds, fetches on a virtual thread and swaps in a whole new immutable list. categories()
 * starts a refresh once five minutes have passed since the last attempt, but always returns the
 * snapshot it already has, so early calls can see an empty list. Both suggestion providers match
 * the typed text as a lowercase prefix.
 */
package br.com.torsania.trupemod.shop;

import br.com.torsania.trupemod.TrupeConfig;
import br.com.torsania.trupemod.api.TrupeApiClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

public final class StoreProductOptions {

    public record CategoryOption(String slug, String name) {}

    private static final long REFRESH_MS = TimeUnit.MINUTES.toMillis(5);
    /**
     * Volatile, and only ever replaced as a whole list, so command threads read the latest
     * snapshot without locking; it stays empty until the first fetch succeeds.
     */
    private static volatile List<CategoryOption> categories = List.of();
    /**
     * Shared by the 15-second throttle in refreshAsync and the five-minute staleness check in
     * categories().
     */
    private static volatile long lastRefreshAttemptMs;

    private StoreProductOptions() {
    }

    public static void refreshAsync() {
        long now = System.currentTimeMillis();
        if (now - lastRefreshAttemptMs < 15_000L) {
            return;
        }
        // Stamped before the token check and before the fetch, so a missing token or a failing
        // request still blocks retries: an attempt at 0 ms rejects further calls until 15000 ms.
        lastRefreshAttemptMs = now;
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return;
        }
        Thread.startVirtualThread(() -> {
            JsonObject response = new TrupeApiClient(TrupeConfig.API_URL.get(), token).fetchStoreProductOptionsRaw();
            // A failed or malformed response returns early and keeps the previous list.
            if (response == null || !response.has("ok") || !response.get("ok").getAsBoolean()) {
                return;
            }
            if (!response.has("categories") || !response.get("categories").isJsonArray()) {
                return;
            }
            List<CategoryOption> next = new ArrayList<>();
            JsonArray array = response.getAsJsonArray("categories");
            for (int i = 0; i < array.size(); i++) {
                if (!array.get(i).isJsonObject()) {
                    continue;
                }
                JsonObject entry = array.get(i).getAsJsonObject();
                // Entries that are not objects, lack slug or name, or have a blank one are skipped
                // one by one instead of discarding the whole response.
                if (!entry.has("slug") || !entry.has("name")) {
                    continue;
                }
                String slug = entry.get("slug").getAsString();
                String name = entry.get("name").getAsString();
                if (!slug.isBlank() && !name.isBlank()) {
                    next.add(new CategoryOption(slug, name));
                }
            }
            // The list is published only after it is fully built, as an unmodifiable copy, so
            // readers never see it half filled.
            categories = List.copyOf(next);
            lastRefreshAttemptMs = System.currentTimeMillis();
        });
    }

    public static List<CategoryOption> categories() {
        // With the last attempt at 0 ms, a call at 300001 ms exceeds 300000 and starts a refresh;
        // the result shows up only on a later call.
        if (System.currentTimeMillis() - lastRefreshAttemptMs > REFRESH_MS) {
            refreshAsync();
        }
        return categories;
    }

    public static final SuggestionProvider<CommandSourceStack> TYPE_SUGGESTIONS = (context, builder) -> {
        // Type ids are compared as they are while display names are lowercased; empty input
        // matches every type.
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (StoreProductType type : StoreProductType.values()) {
            if (type.id().startsWith(remaining) || type.displayName().toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(type.id(), Component.literal(type.displayName()));
            }
        }
        return builder.buildFuture();
    };

    public static final SuggestionProvider<CommandSourceStack> CATEGORY_SUGGESTIONS = (context, builder) -> {
        // Called on every suggestion request; the 15-second throttle keeps this from flooding the
        // API.
        refreshAsync();
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Suggests the literal "none" when the input is a prefix of any alias, e.g. "ne" matches
        // "nenhuma".
        if ("none".startsWith(remaining) || "nenhuma".startsWith(remaining) || "-".startsWith(remaining)) {
            builder.suggest("none", Component.literal("Sem categoria"));
        }
        for (CategoryOption category : categories()) {
            if (category.slug().toLowerCase(Locale.ROOT).startsWith(remaining)
                    || category.name().toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(category.slug(), Component.literal(category.name()));
            }
        }
        return builder.buildFuture();
    };
}
