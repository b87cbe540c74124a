/*
 * Checks the 30000-character limit on an op: one character over is refused with a toast, and
 * exactly the limit is sent.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OpSizeTest extends GameTest {
    /** A show whose one cue copies to an add_cue op of this many characters. */
    static String show(int opLength) {
        // The template writes quotes as apostrophes so it has the op's length, with at 0 already
        // in its sent form 0:00. The x's fill the rest: for 30000 the text is 30000 minus the
        // template length.
        String text = "x".repeat(opLength - "{'op':'add_cue','track':'t','cue':{'at':'0:00','do':'chat','text':''}}".length());
        return state("{\"doc\":{\"tracks\":{\"t\":[{\"at\":0,\"do\":\"chat\",\"text\":\"" + text + "\"}]}}}");
    }

    @Test
    void opsOver30000CharactersAreNotSent() {
        play(show(30_001), "click 63 337", "key d ctrl");
        assertEquals(0, sent().size());
        assertTrue(EditorClient.toast.contains("Слишком большое изменение"));
        // The selection from the first show carries over the new state line, so ctrl+d alone
        // copies again.
        play(show(30_000), "key d ctrl");
        assertEquals(30_000, lastSent().length());
    }
}
