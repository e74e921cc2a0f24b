// Stand-in for the host (Brigadier): a parsed command line, ready to execute or to complete.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    final String input;
    final S source;
    /** Matched nodes, the index where each one's token starts, and the cursor after the last one. */
    final List<CommandNode<S>> nodes;
    final List<Integer> starts;
    final Map<String, Object> args;
    final int cursor;
    /** Why parsing stopped before the end, or null. */
    final CommandSyntaxException error;

    ParseResults(String input, S source, List<CommandNode<S>> nodes, List<Integer> starts, Map<String, Object> args,
                 int cursor, CommandSyntaxException error) {
        this.input = input;
        this.source = source;
        this.nodes = nodes;
        this.starts = starts;
        this.args = args;
        this.cursor = cursor;
        this.error = error;
    }

    public CommandContext<S> getContext() { return new CommandContext<>(source, args); }

    /** A reader over the whole line, its cursor where parsing stopped. */
    public StringReader getReader() {
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        return reader;
    }
}
