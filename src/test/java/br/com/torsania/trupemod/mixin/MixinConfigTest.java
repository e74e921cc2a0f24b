package br.com.torsania.trupemod.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/** Mixins are not applied without a mixin launcher: the config the host reads lists the seven, and each is a compiled class. */
class MixinConfigTest {
    @Test
    void configListsTheSevenCompiledMixins() throws Exception {
        ClassLoader cl = getClass().getClassLoader();
        var json = JsonParser.parseReader(new InputStreamReader(cl.getResourceAsStream("trupemod.mixins.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        var names = json.getAsJsonArray("mixins").asList();
        assertEquals(7, names.size());
        for (var name : names) {
            assertNotNull(Class.forName(json.get("package").getAsString() + "." + name.getAsString(), false, cl));
        }
        assertTrue(new String(cl.getResourceAsStream("META-INF/neoforge.mods.toml").readAllBytes(), StandardCharsets.UTF_8)
                .contains("[[mixins]]\nconfig = \"trupemod.mixins.json\""));
    }
}
