/*
 * Checks the transport bar: undo greyed out when the server reports none, the unsaved mark on
 * save, the op each button and shortcut sends, and the two-click close.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class TransportTest extends GameTest {
    @Test
    void transportButtonsAndShortcutsSendTheirOps() {
        play(state("{\"undo\":0,\"redo\":1}"));
        // With undo 0 and redo 1, the undo button is inactive.
        assertFalse(widget("<-").active);
        assertTrue(labels().contains("Сохранить*"));
        // Eleven inputs give ten ops. Ctrl+z gives the only undo, while ctrl+shift+z and ctrl+y
        // both redo.
        play("click 14 309", "click 48 309", "key p", "click 100 309", "click 143 309", "click 167 309",
                "key z ctrl", "key z ctrl shift", "key y ctrl", "click 346 309", "key s ctrl");
        assertEquals(List.of("{\"op\":\"seek\",\"tick\":0,\"play\":false}", "{\"op\":\"play\"}", "{\"op\":\"pause\"}",
                "{\"op\":\"follow\",\"on\":true}", "{\"op\":\"redo\"}", "{\"op\":\"undo\"}", "{\"op\":\"redo\"}",
                "{\"op\":\"redo\"}", "{\"op\":\"save\"}", "{\"op\":\"save\"}"), sent());

        // The first click on close only asks Точно? and sends nothing.
        play("click 400 309");
        assertEquals(10, sent().size());
        assertTrue(labels().contains("Точно?"));
        play("click 400 309");
        assertEquals("{\"op\":\"close\"}", lastSent());
        play("server {\"type\":\"closed\"}");
        assertNull(screen());
    }
}
