// Stand-in for the Fabric API's client networking, not its code: payloads go to and from the server stand-in as bytes.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import host.GameServer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<CustomPacketPayload>> RECEIVERS = new LinkedHashMap<>();

    private ClientPlayNetworking() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                            PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.clientboundPlay().codec(type.id()) == null) {
            throw new IllegalStateException("no clientbound codec for " + type.id());
        }
        RECEIVERS.put(type.id(), (PlayPayloadHandler<CustomPacketPayload>) handler);
    }

    public static Set<Identifier> getGlobalReceivers() {
        return RECEIVERS.keySet();
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return GameServer.connected && PayloadTypeRegistry.serverboundPlay().codec(type.id()) != null;
    }

    public static void send(CustomPacketPayload payload) {
        Identifier channel = payload.type().id();
        StreamCodec<ByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.serverboundPlay().codec(channel);
        if (!GameServer.connected || codec == null) {
            throw new IllegalStateException("cannot send on " + channel);
        }
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, payload);
        GameServer.receive(buf);
    }

    /** A message from the server: read through the channel's clientbound codec, handed to its receiver. */
    public static void deliver(Identifier channel, ByteBuf bytes) {
        PlayPayloadHandler<CustomPacketPayload> handler = RECEIVERS.get(channel);
        if (handler != null) {
            // The handler runs at once on the calling thread, and its context is the Minecraft
            // instance itself, where Fabric passes a Context object.
            handler.receive(PayloadTypeRegistry.clientboundPlay().codec(channel).decode(bytes), Minecraft.getInstance());
        }
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        /** The context is the client the payload arrived at. */
        void receive(T payload, Object context);
    }
}
