/*
 * Drives the timeline: a marker name drawn above the ruler, dragging a cue in time and to another
 * track, seeking by click, key and drag, zooming and panning, and the hint for an empty show.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class TimelineTest extends GameTest {
    /**
     * The self-test show's meteors cue, with its at left open.
     */
    static final String CUE = "\"cue\":{\"at\":\"%s\",\"do\":\"meteors\",\"over\":\"20s\",\"count\":20,\"spots\":\"all\","
            + "\"aroundPlayers\":true,\"radius\":30,\"fall\":\"2s\",\"craters\":true}";

    static String seek(int tick) {
        return "{\"op\":\"seek\",\"tick\":" + tick + ",\"play\":false}";
    }

    @Test
    void timelineScrubsSelectsMovesAndZooms() {
        play(state("{}"));
        assertTrue(shows("storm"));
        // The name finale stands above the ruler (y 320), right of its line at 0:32 (x 599).
        BufferedImage frame = mc.gameRenderer.mainRenderTarget().image;
        assertTrue(IntStream.range(600, 640).anyMatch(x -> IntStream.range(311, 320)
                .anyMatch(y -> (frame.getRGB(x, y) & 0xFFFFFF) == 0xFFD040)));
        // The view fits 940 ticks into 788 px from x 62; the fx row starts at y 358.
        play("press 300 364", "drag 350 377", "release 350 377");
        assertEquals("fx", EditorClient.selTrack);
        assertEquals("{\"op\":\"set_cue\",\"track\":\"fx\",\"index\":0," + CUE.formatted("0:13") + ",\"to\":\"text\"}", lastSent());
        // With shift, 12 px is about 14.3 ticks: 200 + 14 = 214, written as 0:10.7.
        play("press 300 364", "drag 312 364 shift", "release 312 364 shift");
        assertEquals("{\"op\":\"set_cue\",\"track\":\"fx\",\"index\":0," + CUE.formatted("0:10.7") + "}", lastSent());

        sent().clear();
        // x 162 is 100 px from 62, or 119.3 ticks, so 119. Each click seeks twice, right adds 10
        // ticks, shift+left takes away 1, and home goes to 0.
        play("click 162 390", "click 162 325", "key right", "key left shift", "key home");
        assertEquals(List.of(seek(119), seek(119), seek(119), seek(119), seek(129), seek(128), seek(0)), sent());
        // Dragging seeks at most every 120 ms, a tick is 50 ms; the release seeks the exact tick.
        play("press 100 390", "drag 120 390", "drag 140 390", "drag 160 390", "release 160 390");
        assertTrue(sent().size() < 12);
        // Index 7 is the press at x 100: 38 px, or 45 ticks. The release at 160 is 98 px, or 117
        // ticks.
        assertEquals(List.of(seek(45), seek(117)), List.of(sent().get(7), lastSent()));

        sent().clear();
        // After the zoom at x 162, a click at 262 reads 215. A 100 px middle-button pan moves that
        // to 310, and the shift scroll leaves it at 272.
        play("scroll 162 325 1", "click 262 390", "press 400 390 middle", "drag 300 390", "release 300 390",
                "click 262 390", "scroll 262 390 1 shift", "click 262 390");
        assertEquals(List.of(seek(215), seek(215), seek(310), seek(310), seek(272), seek(272)), sent());

        play(state("{\"doc\":{}}"));
        // An empty doc shows the getting-started hint.
        assertTrue(shows("§eШоу пока пустое. Как начать:"));
    }
}
