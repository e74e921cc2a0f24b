// Stand-in for the host (Minecraft): a chat text tree; getString() gives the plain text.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;

public interface Component extends Message {
    Style getStyle();

    List<Component> getSiblings();

    /** The text of this node alone, without siblings. */
    String ownText();

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component c : getSiblings()) { sb.append(c.getString()); }
        return sb.toString();
    }

    default MutableComponent copy() {
        MutableComponent c = new MutableComponent(ownText()).setStyle(getStyle());
        for (Component s : getSiblings()) { c.append(s.copy()); }
        return c;
    }

    default MutableComponent plainCopy() { return new MutableComponent(ownText()); }
    static MutableComponent literal(String text) { return new MutableComponent(text == null ? "null" : text); }

    static MutableComponent empty() { return new MutableComponent(""); }
    static Component nullToEmpty(String text) { return text == null ? empty() : literal(text); }

    /** No language files here: the key is shown, followed by the arguments. */
    static MutableComponent translatable(String key, Object... args) {
        StringBuilder sb = new StringBuilder(key);
        for (Object a : args) { sb.append(' ').append(a instanceof Component c ? c.getString() : String.valueOf(a)); }
        return new MutableComponent(sb.toString());
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        if (fallback == null) { return translatable(key, args); }
        return new MutableComponent(args.length == 0 ? fallback : String.format(fallback, args));
    }
}
