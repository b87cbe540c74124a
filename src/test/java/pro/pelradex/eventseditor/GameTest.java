package pro.pelradex.eventseditor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import host.GameServer;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.BeforeAll;

/** The game with the mod, started by the launcher once per test class (each class runs in its own JVM). */
abstract class GameTest {
    static Minecraft mc;

    @BeforeAll
    static void startGame() {
        mc = Launcher.start();
    }

    /** Input lines as a user gives them to the launcher, a tick each. */
    static void play(String... lines) {
        for (String line : lines) Launcher.step(line);
    }

    static List<String> sent() {
        return GameServer.RECEIVED;
    }

    static String lastSent() {
        return sent().get(sent().size() - 1);
    }

    /** The server's state line for the self-test show, with these keys added or replaced. */
    static String state(String extra) {
        JsonObject o = JsonParser.parseString(
                "{\"type\":\"state\",\"show\":\"meteor\",\"length\":900,\"dirty\":true,\"undo\":1,\"redo\":0}").getAsJsonObject();
        o.add("doc", JsonParser.parseReader(new InputStreamReader(
                GameTest.class.getResourceAsStream("/selftest/meteor.json"), StandardCharsets.UTF_8)));
        JsonParser.parseString(extra).getAsJsonObject().entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return "server " + o;
    }

    static Screen screen() {
        return mc.gui.screen();
    }

    static List<String> labels() {
        return screen().widgets().stream().map(w -> w.getMessage().getString()).toList();
    }

    static AbstractWidget widget(String label) {
        return screen().widgets().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    static String field(String name) {
        return ((EditBox) widget(name)).getValue();
    }

    /** Whether the last frame drew a text containing this. */
    static boolean shows(String text) {
        return GuiGraphicsExtractor.TEXTS.stream().anyMatch(t -> t.contains(text));
    }
}
