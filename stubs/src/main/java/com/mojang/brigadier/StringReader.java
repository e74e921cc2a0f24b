// Stand-in for the host (Brigadier): a cursor over a typed command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class StringReader {
    private static final DynamicCommandExceptionType ERROR = new DynamicCommandExceptionType(m -> new LiteralMessage(String.valueOf(m)));
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }
    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }

    /** Reads up to the next space (or the end). */
    public String readUnquotedString() {
        // Any character but a space counts as part of the word here; real Brigadier stops at the
        // first character outside ASCII letters, digits, underscore, hyphen, period and plus.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        String s = readNumber("integer");
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return fail("Invalid integer '" + s + "'", s); }
    }

    public double readDouble() throws CommandSyntaxException {
        String s = readNumber("double");
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return fail("Invalid double '" + s + "'", s); }
    }

    private String readNumber(String kind) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) cursor++;
        if (start == cursor) throw ERROR.createWithContext(this, "Expected " + kind);
        return string.substring(start, cursor);
    }

    private <T> T fail(String message, String read) throws CommandSyntaxException {
        cursor -= read.length();
        throw ERROR.createWithContext(this, message);
    }
}
