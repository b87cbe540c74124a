/*
 * Checks what the mod's entrypoint registers once the game is up: the editor channel's receiver
 * and sender, one disconnect listener, one HUD element, one tick listener and the K key.
 */
package pro.pelradex.eventseditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

import org.junit.jupiter.api.Test;

class StartTest extends GameTest {
    @Test
    void theManifestEntrypointRegistersEverything() {
        assertTrue(ClientPlayNetworking.getGlobalReceivers().contains(EditorPayload.TYPE.id()));
        assertTrue(ClientPlayNetworking.canSend(EditorPayload.TYPE));
        // Each count is exactly one, so a second registration would fail here.
        assertEquals(1, ClientPlayConnectionEvents.DISCONNECT.listeners().size());
        assertEquals(1, HudElementRegistry.ELEMENTS.size());
        // The tick handler only: the self test is off without its property.
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners().size());
        // The panel key's bound key reads as K.
        assertEquals("K", PelradexEventsEditor.panelKey().getTranslatedKeyMessage().getString());
    }
}
