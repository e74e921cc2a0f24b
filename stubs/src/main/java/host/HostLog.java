// Stand-in host output: prints what players see (chat, action bar, disconnects) for the launcher.
package host;

import java.util.Locale;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

public final class HostLog {
    /** Prints "[kind name] text", e.g. "[chat Steve] Ola". */
    public static synchronized void print(String kind, String name, Component text) {
        System.out.println("[" + kind + " " + name + "] " + describe(text));
        System.out.flush();
    }

    /** Plain text of a component, with each click action shown beside the text it belongs to. */
    public static String describe(Component c) {
        StringBuilder sb = new StringBuilder();
        append(sb, c);
        return sb.toString();
    }

    private static void append(StringBuilder sb, Component c) {
        sb.append(c.ownText());
        for (Component s : c.getSiblings()) { append(sb, s); }
        ClickEvent e = c.getStyle().getClickEvent();
        if (e != null) {
            String v = switch (e) {
                case ClickEvent.OpenUrl u -> u.uri().toString();
                case ClickEvent.RunCommand r -> r.command();
                case ClickEvent.SuggestCommand s -> s.command();
                case ClickEvent.CopyToClipboard k -> k.value();
            };
            sb.append(" <").append(e.action().name().toLowerCase(Locale.ROOT)).append(": ").append(v).append('>');
        }
    }

    /** "wither_skeleton" -> "Wither Skeleton": the English name shown for registry ids (no language files here). */
    public static String pretty(String path) {
        StringBuilder sb = new StringBuilder();
        for (String w : path.substring(path.lastIndexOf('/') + 1).split("_")) {
            if (!w.isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            }
        }
        return sb.toString();
    }
}
