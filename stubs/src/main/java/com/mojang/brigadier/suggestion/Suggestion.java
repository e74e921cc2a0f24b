// Stand-in for the host (Brigadier): one completion: text replacing input[start, end), optional tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

public record Suggestion(int start, int end, String getText, Message getTooltip) {
    /** The input with this suggestion put in place of the token it completes. */
    public String apply(String input) {
        return input.substring(0, start) + getText + input.substring(Math.min(end, input.length()));
    }
}
