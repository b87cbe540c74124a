// Stand-in for the Fabric API's connection events, not its code: the launcher's `leave` calls DISCONNECT.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    private ClientPlayConnectionEvents() {
    }

    public interface Disconnect {
        /** The handler is the connection that closed; the stand-in has none and passes null. */
        void onPlayDisconnect(Object handler, Minecraft client);
    }
}
