/*
 * Works the node canvas: adding, moving, linking and unlinking nodes, deleting one, then firing a
 * trigger and editing lua code, each checked by the op it sends.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class LogicTest extends GameTest {
    @Test
    void nodeCanvasEditsTheGraph() {
        // Canvas origin is world (-20, -20): on_start1 at screen (20, 20), chance1 at (160, 20).
        play(state("{}"), "key tab", "click 200 305", "click 60 49");
        // The new node is on_start2 because on_start1 already exists.
        assertEquals("{\"op\":\"set_node\",\"id\":\"on_start2\",\"node\":{\"type\":\"on_start\",\"x\":299,\"y\":138}}",
                lastSent());
        play("press 200 45", "drag 237 45", "release 237 45");
        // The press that starts the drag also selects chance1.
        assertEquals("chance1", EditorClient.selNode);
        assertEquals("{\"op\":\"move_node\",\"id\":\"chance1\",\"x\":176,\"y\":0}", lastSent());
        // Links: to another node, never to itself or into an event node.
        play("press 124 37", "release 350 10", "press 124 37", "release 60 30", "press 300 37", "release 50 30");
        // After the move, chance1's left edge is at screen x 196, world 176 plus the origin's 20.
        // A right-click there clears links into the node, and one on its yes output clears links
        // out.
        play("click 196 26 right", "click 300 37 right", "key delete");
        // Only the first of the three drags made a link, so these four ops follow the set_node and
        // move_node sent earlier.
        assertEquals(List.of("{\"op\":\"add_link\",\"from\":\"on_start1\",\"out\":\"out\",\"to\":\"cue1\"}",
                "{\"op\":\"remove_links\",\"to\":\"chance1\"}",
                "{\"op\":\"remove_links\",\"from\":\"chance1\",\"out\":\"yes\"}",
                "{\"op\":\"remove_node\",\"id\":\"chance1\"}"), sent().subList(2, 6));

        play("server {\"type\":\"tick\",\"tick\":0,\"playing\":false,\"paused\":true}");
        // paused true in a tick message marks the show as paused by logic.
        assertTrue(shows("(пауза логикой)"));
        play(state("{\"doc\":{\"logic\":{\"nodes\":{\"t\":{\"type\":\"on_trigger\",\"x\":0,\"y\":0,\"name\":\"go\"},"
                + "\"l\":{\"type\":\"lua\",\"x\":0,\"y\":100,\"code\":\"a\"}}}}}"));
        // In the code field, enter types a newline instead of applying, so code becomes ab plus a
        // newline and goes out with the later click.
        play("click 50 30", "click 810 261", "click 50 125", "click 700 100", "type b", "key enter", "click 700 283");
        assertEquals(List.of("{\"op\":\"trigger\",\"name\":\"go\"}",
                "{\"op\":\"set_node\",\"id\":\"l\",\"node\":{\"type\":\"lua\",\"x\":0,\"y\":100,\"code\":\"ab\\n\"}}"),
                sent().subList(6, 8));
    }
}
