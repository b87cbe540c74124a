/*
 * Edits the selected meteors cue through its property form and checks the set_cue, add_cue and
 * remove_cue ops this sends, plus a camera path field filled from the player's position.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CuePropertiesTest extends GameTest {
    /**
     * The meteors cue as the server echoes it. The third slot takes extra keys such as count, and
     * is left empty once count has been cleared.
     */
    static final String METEORS = "{\"at\":\"%s\",\"do\":\"meteors\",\"over\":\"%s\",%s\"spots\":\"all\","
            + "\"aroundPlayers\":true,\"radius\":30,\"fall\":\"2s\",\"craters\":true}";

    @Test
    void cueFieldsApplyCopyAndRemove() {
        // Three backspaces clear over's 20s before 7s is typed. Clearing count and pressing enter
        // sends the cue with no count key.
        play(state("{}"), "click 300 364", "click 700 60", "key backspace", "key backspace", "key backspace", "type 7s",
                "click 700 84", "key backspace", "key backspace", "key enter");
        assertEquals("{\"op\":\"set_cue\",\"track\":\"fx\",\"index\":0,\"cue\":" + METEORS.formatted("0:10", "7s", "") + "}",
                lastSent());
        // A non-number in count is refused before sending, so the op count stays at one and the
        // toast names the field.
        play("click 700 84", "type x", "click 700 284");
        assertEquals(1, sent().size());
        assertTrue(EditorClient.toast.startsWith("§ccount: "));
        // The typed x in count survives a fresh state line from the server.
        play(state("{}"), "scroll 700 100 -1");
        assertEquals("x", field("count"));

        // The copy takes its values from the reloaded doc, so it carries count 20 and over 20s,
        // not the refused x.
        play("click 10 100", "key d ctrl", "key delete");
        assertEquals("{\"op\":\"add_cue\",\"track\":\"fx\",\"cue\":" + METEORS.formatted("0:00", "20s", "\"count\":20,") + "}",
                sent().get(1));
        assertEquals("{\"op\":\"remove_cue\",\"track\":\"fx\",\"index\":0}", lastSent());

        play("tp 3 70 4 90 -20", "click 120 338", "click 830 180");
        // With the player at 3 70 4, look is filled as 3 71.6 4, with y raised by 1.6.
        assertEquals("3 71.6 4", field("look"));
        play("click 760 284");
        assertEquals("{\"op\":\"set_cue\",\"track\":\"camera\",\"index\":1,\"cue\":{\"at\":\"0:01\",\"do\":\"path\","
                + "\"actor\":\"cam\",\"over\":\"8s\",\"points\":[{\"pos\":[3.0,71.6,4.0],\"yaw\":90.0,\"pitch\":-20.0}]}}", lastSent());
    }
}
