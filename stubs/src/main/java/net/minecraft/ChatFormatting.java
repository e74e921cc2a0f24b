// Stand-in for the host (Minecraft): the legacy chat colours and styles the project uses.
package net.minecraft;

public enum ChatFormatting {
    GOLD('6'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), RED('c'), YELLOW('e'), BOLD('l');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
