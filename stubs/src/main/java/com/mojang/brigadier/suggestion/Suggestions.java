// Stand-in for the host (Brigadier): the completions offered for a line, in the order providers gave them.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) { this.list = List.copyOf(list); }
    public List<Suggestion> getList() { return list; }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    /** Joins several providers' suggestions, dropping repeated texts. */
    public static Suggestions merge(List<Suggestions> all) {
        List<Suggestion> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Suggestions s : all) { for (Suggestion x : s.list) if (seen.add(x.getText())) out.add(x); }
        return new Suggestions(out);
    }
}
