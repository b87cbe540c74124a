/*
 * Runs a scripted client check from a tick listener: at fixed end-of-tick counts it feeds canned
 * JSON messages to EditorClient.receive, inspects the client state and open screen, grabs a
 * screenshot, then logs an OK or FAIL marker and stops the client. The steps depend on their
 * order, since the state message at tick 60 must open the editor before the tick message at 70 and
 * the closed message at 110 act on it. Failed checks only record into the shared problem field,
 * while any runtime exception ends the run at once.
 */
package pro.pelradex.eventseditor;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Screenshot;

/**
 * Client self test: drives the sync contract with canned hello/state/tick/closed
 * messages, checks the editor opens and closes, screenshots it, checks the
 * receiver and a cue duration, then logs the result and stops the client.
 */
final class SelfTest {

    /**
     * Counts end-of-tick callbacks since registration; each scripted step fires on exactly one
     * value of it.
     */
    private static int ticks;
    /**
     * Holds the name of the first failed check, or null while every check has passed.
     */
    private static String problem;

    private SelfTest() {
    }

    static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ticks++;
            try {
                if (ticks == 60) {
                    EditorClient.receive("{\"type\":\"hello\",\"shows\":[\"meteor\",\"meteor_shower\"]}");
                    check(EditorClient.admin && EditorClient.shows.size() == 2, "hello");
                    // Sends the bundled meteor doc as a full show state, which is expected to open
                    // EditorScreen.
                    EditorClient.receive(state());
                    check(client.gui.screen() instanceof EditorScreen, "state opens the editor");
                } else if (ticks == 70) {
                    EditorClient.selTrack = "fx";
                    EditorClient.selIndex = 0;
                    EditorClient.version++;
                    EditorClient.receive("{\"type\":\"tick\",\"tick\":250,\"playing\":false}");
                    check(EditorClient.tick == 250, "tick");
                } else if (ticks == 90) {
                    // Writes editor.png under the game directory from the main render target; the
                    // callback only logs the resulting message.
                    Screenshot.grab(client.gameDirectory, "editor.png", client.gameRenderer.mainRenderTarget(), 1,
                            msg -> PelradexEventsEditor.LOG.info("Screenshot: {}", msg.getString()));
                } else if (ticks == 110) {
                    EditorClient.receive("{\"type\":\"closed\"}");
                    check(!(client.gui.screen() instanceof EditorScreen) && !EditorClient.editing(), "closed");
                    boolean receiver = ClientPlayNetworking.getGlobalReceivers().contains(EditorPayload.TYPE.id());
                    check(receiver, "receiver");
                    check(CueSchema.duration(JsonParser.parseString(
                            "{\"do\":\"meteors\",\"over\":\"9s\",\"fall\":\"2s\"}").getAsJsonObject()) == 220,
                            "meteors duration");
                    // The marker string is what a run is judged by, with the first failed check
                    // appended on failure.
                    PelradexEventsEditor.LOG.info(problem == null
                            ? "PELRADEX_EVENTS_EDITOR_OK" : "PELRADEX_EVENTS_EDITOR_FAIL: " + problem);
                    client.stop();
                }
            } catch (RuntimeException e) {
                PelradexEventsEditor.LOG.error("PELRADEX_EVENTS_EDITOR_FAIL", e);
                client.stop();
            }
        });
    }

    private static void check(boolean ok, String what) {
        // Keeps the first failure: later failed checks do not overwrite it, so the FAIL line names
        // the earliest step that broke.
        if (!ok && problem == null) {
            problem = what;
        }
    }

    /** The reference meteor doc bundled for the test, wrapped in a canned show state. */
    private static String state() {
        String doc;
        try (var in = SelfTest.class.getResourceAsStream("/selftest/meteor.json")) {
            doc = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("no selftest/meteor.json", e);
        }
        // The doc text is spliced in unescaped, so the resource must itself be a valid JSON value.
        return "{\"type\":\"state\",\"show\":\"meteor\",\"doc\":" + doc
                + ",\"length\":900,\"tick\":0,\"playing\":false,\"follow\":true,"
                + "\"dirty\":true,\"undo\":2,\"redo\":0,\"spots\":{},\"geo\":{},"
                + "\"stage\":{\"world\":\"minecraft:overworld\",\"pos\":[0,64,0]}}";
    }
}
