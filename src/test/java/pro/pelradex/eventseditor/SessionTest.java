/*
 * Feeds server messages straight to the client and checks the session state they set: the screen,
 * selection, playback fields, toast, and the end of the session on closed or leave.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SessionTest extends GameTest {
    @Test
    void serverMessagesDriveTheSession() {
        // A state line with select opens the editor and selects track fx.
        play(state("{\"select\":{\"track\":\"fx\",\"index\":0}}"));
        EditorScreen editor = assertInstanceOf(EditorScreen.class, screen());
        assertEquals("fx", EditorClient.selTrack);
        play(state("{}"));
        // A second state line updates the same screen instance and keeps the selection.
        assertSame(editor, screen());
        assertEquals("fx", EditorClient.selTrack);

        // The tick message sets the tick, the playing and logic-paused flags, and marks chance1 as
        // fired.
        play("server {\"type\":\"tick\",\"tick\":250,\"playing\":true,\"paused\":true,\"fired\":[\"chance1\"]}");
        assertEquals(250, EditorClient.tick);
        assertTrue(EditorClient.playing && EditorClient.logicPaused && EditorClient.fired.containsKey("chance1"));
        // A line that is not an object is ignored, and the error still shows as a red toast.
        play("server [1]", "server {\"type\":\"error\",\"text\":\"нет\"}");
        assertSame(editor, screen());
        assertEquals("§cнет", EditorClient.toast);

        play("server {\"type\":\"closed\"}");
        assertNull(screen());
        assertFalse(EditorClient.editing());
        // leave ends the session this state line began, so nothing stays open.
        play(state("{}"), "leave");
        assertFalse(EditorClient.editing());
        assertNull(screen());
    }

    @Test
    void staleSelectionIsDropped() {
        play(state("{\"show\":\"stale\",\"select\":{\"track\":\"fx\",\"index\":1}}"));
        assertEquals(1, EditorClient.selIndex);
        play(state("{\"show\":\"stale\",\"doc\":{\"tracks\":{\"fx\":[{}]}}}"));
        // fx now holds one cue, so index 1 is out of range and the selection is cleared.
        assertNull(EditorClient.selTrack);
        play(state("{\"show\":\"stale\",\"select\":{\"node\":\"chance1\"}}"));
        assertEquals("chance1", EditorClient.selNode);
        play(state("{\"show\":\"stale\",\"doc\":{}}"));
        // An empty doc has no chance1 node, so the node selection is cleared too.
        assertNull(EditorClient.selNode);
    }
}
