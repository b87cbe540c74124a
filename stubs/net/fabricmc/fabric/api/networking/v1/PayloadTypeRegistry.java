// Stand-in for the Fabric API's payload type registry, not its code: one codec per channel and direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry();

    private final Map<Identifier, StreamCodec<? super ByteBuf, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {
    }

    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND;
    }

    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
                                                         StreamCodec<? super ByteBuf, T> codec) {
        codecs.put(type.id(), codec);
    }

    /** The codec of a channel in this direction, or null when none was registered. */
    @SuppressWarnings("unchecked")
    public StreamCodec<ByteBuf, CustomPacketPayload> codec(Identifier channel) {
        return (StreamCodec<ByteBuf, CustomPacketPayload>) codecs.get(channel);
    }
}
