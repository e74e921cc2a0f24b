package host;

import java.nio.file.Files;
import java.nio.file.Path;

/** Opens a launcher session as the start command does, in a fresh game folder, with the site stand-in on a free port. */
public final class Sessions {
    /** siteJson null = no site; extra options (e.g. "--mods", "ae2") follow. */
    public static Launcher open(Path dir, String dist, String siteJson, String... extra) throws Exception {
        java.util.List<String> args = new java.util.ArrayList<>(java.util.List.of("--dist", dist, "--game-dir", dir.toString()));
        if (siteJson != null) {
            Path data = Files.writeString(dir.resolve("site.json"), siteJson);
            args.addAll(java.util.List.of("--site", "0", "--site-data", data.toString()));
        }
        args.addAll(java.util.List.of(extra));
        return Launcher.open(args.toArray(String[]::new));
    }
}
