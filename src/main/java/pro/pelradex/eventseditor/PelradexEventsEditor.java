/*
 * Client entry point that wires the events editor into the game. It registers one payload type for
 * both directions and routes received JSON to EditorClient, resets editor state when the
 * connection drops, and registers the panel key and a HUD element. On every client tick it handles
 * panel key presses, ticks EditorClient and draws the world overlay while a world is loaded.
 * panelKey is set once here and read by the tick handler and by panelKey().
 */
package pro.pelradex.eventseditor;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PelradexEventsEditor implements ClientModInitializer {
    public static final String MOD_ID = "pelradex-events-editor";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_ID);

    private static KeyMapping panelKey;

    static KeyMapping panelKey() {
        return panelKey;
    }

    @Override
    public void onInitializeClient() {
        // The same type and codec are registered clientbound and serverbound, so one payload type
        // carries messages both ways.
        PayloadTypeRegistry.clientboundPlay().register(EditorPayload.TYPE, EditorPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(EditorPayload.TYPE, EditorPayload.CODEC);

        ClientPlayNetworking.registerGlobalReceiver(
                EditorPayload.TYPE,
                (payload, context) -> EditorClient.receive(payload.json())
        );

        // Editor state is reset when the connection drops.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(EditorClient::reset));

        // The key keeps its registered default code; the stored mapping is what the tick handler
        // polls for clicks.
        panelKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pelradex-events-editor.panel",
                14,
                KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "editor"))
        ));

        // Added last, so it is drawn after HUD elements registered earlier.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "status"), EditorHud::extract);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Each queued click is consumed in turn; once the first one opens a screen, the rest
            // return early from openPanel.
            while (panelKey.consumeClick()) {
                openPanel(client);
            }
            // Runs every tick, whether or not the key was pressed.
            EditorClient.tick();
            // The world overlay draws whenever a world is loaded, editor open or not.
            if (client.level != null) {
                WorldOverlay.draw();
            }
        });
        // Enabled only when the JVM system property pelradex.selftest is "true".
        if (Boolean.getBoolean("pelradex.selftest")) {
            SelfTest.register();
        }
    }

    private static void openPanel(Minecraft client) {
        // The key does nothing while another screen is open.
        if (client.gui.screen() != null) {
            return;
        }
        // With an editing session already active the screen opens at once; otherwise
        // EditorClient.askToOpen handles the request.
        if (EditorClient.editing()) {
            client.gui.setScreen(new EditorScreen());
        } else {
            EditorClient.askToOpen();
        }
    }
}
