// Stand-in for the host (Brigadier): the command tree; parses, executes and completes typed lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Parses, runs and completes command lines over a tree whose root is an unnamed literal. Unlike
 * Brigadier, this stub keeps one error per level, not one per failing node.
 */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    private static final SimpleCommandExceptionType INCOMPLETE = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType INCORRECT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType TRAILING = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, s -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    /** Runs the command of the last matched node; throws the parse error, or an unknown/incomplete command error. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        // Brigadier throws here only when input is left unread, and it follows redirects and
        // forks. This stub throws the stored parse error and runs the last node's command once. A
        // matched path without a command throws its own incomplete message, where Brigadier gives
        // its unknown-command error.
        if (parse.error != null) throw parse.error;
        Command<S> command = parse.nodes.isEmpty() ? null : parse.nodes.get(parse.nodes.size() - 1).getCommand();
        if (command == null) throw (parse.nodes.isEmpty() ? UNKNOWN : INCOMPLETE).createWithContext(parse.getReader());
        return command.run(parse.getContext());
    }

    public ParseResults<S> parse(String input, S source) {
        return walk(root, input, 0, source, List.of(), List.of(), Map.of());
    }

    /** Tries each usable child after {@code node} (consumed up to {@code cursor}); keeps the best branch. */
    private ParseResults<S> walk(CommandNode<S> node, String input, int cursor, S source, List<CommandNode<S>> nodes,
                                 List<Integer> starts, Map<String, Object> args) {
        if (cursor >= input.length()) return new ParseResults<>(input, source, nodes, starts, args, cursor, null);
        ParseResults<S> best = null;
        CommandSyntaxException error = null;
        int start = cursor;
        StringReader at = new StringReader(input);
        at.setCursor(cursor);
        if (!nodes.isEmpty()) {
            if (input.charAt(cursor) != ' ') error = TRAILING.createWithContext(at);
            at.setCursor(start = cursor + 1);
        }
        if (error == null) {
            for (CommandNode<S> child : relevant(node, input, start)) {
                if (!child.canUse(source)) continue;
                StringReader reader = new StringReader(input);
                reader.setCursor(start);
                Map<String, Object> childArgs = new LinkedHashMap<>(args);
                try {
                    child.parse(reader, childArgs);
                    if (reader.canRead() && reader.peek() != ' ') throw TRAILING.createWithContext(reader);
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e;
                    continue;
                }
                List<CommandNode<S>> n = new ArrayList<>(nodes);
                n.add(child);
                List<Integer> s = new ArrayList<>(starts);
                s.add(start);
                ParseResults<S> r = walk(child, input, reader.getCursor(), source, n, s, childArgs);
                // Brigadier ranks branches by fully read input first, then by having no errors.
                // Here a later branch replaces the kept one only when the kept one failed and the
                // new one either succeeds or reads further.
                if (best == null || (best.error != null && (r.error == null || r.cursor > best.cursor))) best = r;
            }
        }
        if (best != null) return best;
        if (error == null) error = (nodes.isEmpty() ? UNKNOWN : INCORRECT).createWithContext(at);
        return new ParseResults<>(input, source, nodes, starts, args, cursor, error);
    }

    /** A literal child matching the next word wins; otherwise only the argument children are tried. */
    private List<CommandNode<S>> relevant(CommandNode<S> node, String input, int start) {
        int end = input.indexOf(' ', start);
        CommandNode<S> literal = node.getChild(input.substring(start, end < 0 ? input.length() : end));
        if (literal instanceof LiteralCommandNode<S>) return List.of(literal);
        return node.getChildren().stream().filter(c -> !(c instanceof LiteralCommandNode<S>)).toList();
    }

    /** Suggestions for the token being typed (no trailing space) or else the next one. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.input;
        int n = parse.nodes.size();
        CommandNode<S> parent;
        int start;
        if (n > 0 && parse.cursor == input.length()) {
            parent = n > 1 ? parse.nodes.get(n - 2) : root;
            start = parse.starts.get(n - 1);
        } else {
            parent = n > 0 ? parse.nodes.get(n - 1) : root;
            start = n > 0 ? parse.cursor + 1 : 0;
            if (start > input.length() || input.indexOf(' ', start) >= 0) return Suggestions.empty();
        }
        CommandContext<S> context = parse.getContext();
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.source)) continue;
            try {
                futures.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)));
            } catch (CommandSyntaxException ignored) {
                // A provider that fails offers nothing.
            }
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new))
                .thenApply(v -> Suggestions.merge(futures.stream().map(CompletableFuture::join).toList()));
    }
}
