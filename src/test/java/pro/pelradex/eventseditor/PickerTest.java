/*
 * Checks the show picker that K opens with no session: opening a listed show, refusing a bad typed
 * name, creating a typed one, refreshing the list and closing with K.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PickerTest extends GameTest {
    static final String HELLO = "server {\"type\":\"hello\",\"shows\":[\"b\",\"a\"]}";

    @Test
    void pickerOpensChosenOrTypedShows() {
        play("key k", HELLO, "click 300 46");
        assertEquals("{\"op\":\"open\",\"show\":\"a\"}", lastSent());
        assertNull(screen());

        play("key k", HELLO, "click 300 450", "type Bad!", "key enter", "click 540 450");
        // That makes three ops: the hello each K sends, open a, and a second hello. The name Bad!
        // sent nothing.
        assertEquals(3, sent().size());
        assertTrue(EditorClient.toast.contains("Имя шоу"));
        // Four backspaces clear Bad! before the new name is typed.
        play("click 300 450", "key backspace", "key backspace", "key backspace", "key backspace", "type new_show", "key enter");
        assertEquals("{\"op\":\"open\",\"show\":\"new_show\"}", lastSent());

        play("key k", HELLO, "click 300 470", "server {\"type\":\"hello\",\"shows\":[\"new1\"]}");
        // One hello comes from K and one from Обновить. The list then holds only what the last
        // hello returned.
        assertEquals(List.of("{\"op\":\"hello\"}", "{\"op\":\"hello\"}"), sent().subList(4, 6));
        assertEquals(List.of("new1", "имя", "Создать", "Обновить"), labels());
        play("key k");
        assertNull(screen());
    }
}
