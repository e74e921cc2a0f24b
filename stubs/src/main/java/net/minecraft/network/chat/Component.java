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

    static MutableComponent literal(String text) { return new MutableComponent(text == null ? "null" : text); }

    static MutableComponent empty() { return new MutableComponent(""); }

    /** No language files here: the text is the key. */
    static MutableComponent translatable(String key) { return literal(key); }
}
