// Stand-in for the host (Minecraft): reads SNBT text (as CompoundTag.toString writes it) into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;

public final class TagParser {
    private static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType(Component.literal("Invalid NBT"));
    private final String s;
    private int i;

    private TagParser(String s) { this.s = s; }

    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        try {
            CompoundTag tag = p.compound();
            p.skip();
            if (p.i != text.length()) { throw ERROR_INVALID.create(); }
            return tag;
        } catch (RuntimeException e) { throw ERROR_INVALID.create(); }
    }

    private void skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) { i++; }
    }

    private void expect(char c) {
        skip();
        if (s.charAt(i++) != c) { throw new IllegalArgumentException("expected " + c); }
    }

    private CompoundTag compound() {
        CompoundTag tag = new CompoundTag();
        expect('{');
        skip();
        if (s.charAt(i) == '}') {
            i++;
            return tag;
        }
        do {
            skip();
            String key = s.charAt(i) == '"' || s.charAt(i) == '\'' ? quoted() : bare();
            expect(':');
            tag.putRaw(key, value());
            skip();
        } while (s.charAt(i++) == ',');
        if (s.charAt(i - 1) != '}') {
            throw new IllegalArgumentException("expected }");
        }
        return tag;
    }

    private Object value() {
        skip();
        char c = s.charAt(i);
        if (c == '{') {
            return compound();
        }
        if (c == '"' || c == '\'') { return quoted(); }
        return number(bare());
    }

    private String quoted() {
        char q = s.charAt(i++);
        StringBuilder sb = new StringBuilder();
        while (s.charAt(i) != q) {
            char c = s.charAt(i++);
            sb.append(c == '\\' ? s.charAt(i++) : c);
        }
        i++;
        return sb.toString();
    }

    private String bare() {
        skip();
        int start = i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "._+-".indexOf(s.charAt(i)) >= 0)) { i++; }
        if (start == i) { throw new IllegalArgumentException("expected value"); }
        return s.substring(start, i);
    }

    private static Object number(String t) {
        char last = Character.toLowerCase(t.charAt(t.length() - 1));
        String body = t.substring(0, t.length() - 1);
        if (t.equals("true") || t.equals("false")) { return (byte) (t.equals("true") ? 1 : 0); }
        return switch (last) {
            case 'b' -> Byte.parseByte(body);
            case 's' -> Short.parseShort(body);
            case 'l' -> Long.parseLong(body);
            case 'f' -> Float.parseFloat(body);
            case 'd' -> Double.parseDouble(body);
            default -> t.contains(".") ? (Object) Double.parseDouble(t) : (Object) Integer.parseInt(t);
        };
    }
}
