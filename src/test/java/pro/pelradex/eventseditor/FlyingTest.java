/*
 * Checks that movement keys pressed on the editor screen reach the game's key mappings unless a
 * text field has focus, and that a right-button drag turns the player.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.input.KeyEvent;

import org.junit.jupiter.api.Test;

class FlyingTest extends GameTest {
    @Test
    void movementReachesTheGameUnlessTyping() {
        // In the launcher's key table, code 26 is w: 4 plus w's offset of 22 from a.
        KeyEvent w = new KeyEvent(26, false, false);
        play(state("{}"));
        screen().keyPressed(w);
        assertTrue(mc.options.keyUp.isDown());
        screen().keyReleased(w);
        assertFalse(mc.options.keyUp.isDown());
        // Once this click focuses a text field, W stays with the field.
        play("click 700 36");
        screen().keyPressed(w);
        assertFalse(mc.options.keyUp.isDown());

        // The drag moves 40 px right and 20 px down. The expected yaw of 6 and pitch of 3 are both
        // 0.15 degrees per pixel.
        play("press 300 100 right", "drag 340 120", "release 340 120");
        assertEquals(6f, mc.player.getYRot(), 1e-4);
        assertEquals(3f, mc.player.getXRot(), 1e-4);
    }
}
