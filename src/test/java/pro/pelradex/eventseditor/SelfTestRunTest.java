/*
 * Runs the built-in self test end to end: with its system property set, the game must stop by
 * itself within 200 ticks, print its OK marker to stderr and leave a screenshot.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import host.Launcher;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/**
 * Does not extend GameTest, because the property has to be set before Launcher.start.
 */
class SelfTestRunTest {
    @Test
    void selfTestPassesScreenshotsAndStops() {
        File shot = new File("run/screenshots/editor.png");
        // Deleting the file first means the file check proves this run wrote it.
        shot.delete();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        System.setProperty("pelradex.selftest", "true");
        Minecraft mc = Launcher.start();
        for (int i = 0; i < 200 && mc.running(); i++) Launcher.tick();
        // stderr is restored before the asserts so their output is visible.
        System.setErr(err);
        assertFalse(mc.running());
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("PELRADEX_EVENTS_EDITOR_OK"));
        assertTrue(shot.isFile());
    }
}
