/*
 * Checks the status line drawn over the world once K hides the panel, and that it goes away when
 * the session closes.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HudTest extends GameTest {
    @Test
    void hudShowsTheSessionOverTheBareWorld() {
        play(state("{}"));
        assertFalse(shows("K — панель"));
        play("key k");
        // A length of 900 ticks shows as 0:45, and dirty shows as the unsaved mark.
        assertTrue(shows("Шоу meteor  0:00 / 0:45  ❚❚  §e не сохранено§r   §7K — панель"));
        play("server {\"type\":\"tick\",\"tick\":250,\"playing\":true}");
        // Tick 250 is 12.5 seconds at 20 ticks a second.
        assertTrue(shows("0:12.5 / 0:45  ▶"));

        play("server {\"type\":\"closed\"}", "server {\"type\":\"error\",\"text\":\"нет\"}");
        assertFalse(shows("Шоу meteor"));
        assertTrue(shows("§cнет"));
    }
}
